/*
 * Runs the login listener on the plug-in's port: one thread accepts each app in turn, sends it a
 * fresh salt and reads its PacketConnect. It then either starts a session or refuses the app with
 * reasons. A session pairs a Reception and an Emission on the same socket under an AndroidProfil,
 * each running on its own thread, and registers the profile. closeSocket() only sets a flag; the
 * loop sees it within the 10 s accept timeout, after which the server socket closes and closed
 * becomes true.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ServerSocketFactory;

import org.apache.commons.io.IOUtils;

public class SocketAcceptListening implements Runnable {

	private int port;
	private String salt;
	private volatile boolean closeSocket = false;
	public boolean closed = false;

	public SocketAcceptListening(final int port, final String salt) {
		this.port = port;
		this.salt = salt;
	}

	@Override
	public void run() {
		this.startServer(this.port);
	}

	@SuppressWarnings("resource")
	private void startServer(final int port) {
		try {
			final ServerSocketFactory factory = ServerSocketFactory.getDefault();
			try (ServerSocket socketServer = factory.createServerSocket(port);) {
				System.out.println(Main.ANSI_GREEN + Language.translate("enabled", socketServer.getLocalPort()) + Main.ANSI_RESET);
				// accept() wakes every 10 s with a SocketTimeoutException, so the flag is checked
				// even when no client comes. That exception reaches the Throwable catch, where
				// closeQuietly gets a null socket and closes nothing.
				socketServer.setSoTimeout(10000);
				while (!this.closeSocket) {
					Socket socket = null;
					try {
						socket = socketServer.accept();
						// The handshake reads give up after 10 s, so a silent client can't hold this thread.
						socket.setSoTimeout(10000);
						// A new salt for every connection, also stored in Main.salt, sent before
						// anything is read.
						this.salt = Main.salt = Main.getSalt();
						final DataInputStream ois = new DataInputStream(socket.getInputStream());
						final DataOutputStream oos = new DataOutputStream(socket.getOutputStream());
						Packet.writeString(oos, this.salt);
						oos.flush();

						// An ID with no packet class closes the socket. An ID of another packet
						// class makes the cast throw, and the Throwable catch then closes the
						// socket.
						final PacketConnect packet = (PacketConnect) Packet.getPacketByID(ois.readInt());
						if (packet == null) {
							socket.close();
							continue;
						}
						packet.read(ois);

						final String reason = Main.userLoginDB.canConnect(packet.username, packet.hashpass);
						final boolean canConnectAsUser = reason == null;
						final boolean canConnectAsRoot = packet.username.equals(Main.username) && packet.hashpass.equalsIgnoreCase(Main.hashPass(Main.password));
						// Root is checked against the configured name and hash; any other user
						// must pass canConnect, which returns null when allowed. Both also need
						// the exact kernel code.
						if (packet.packetID == Packet.ID_CONNECT && packet.kernelCode == Main.KERNEL_CODE && (canConnectAsUser || canConnectAsRoot)) {
							final Reception rec = new Reception(socket, ois);
							final Emission emi = new Emission(socket, oos);
							final AndroidProfil profil = new AndroidProfil(packet.username, emi, rec);

							// Permissions go out before the confirmation, the order in which the
							// tests read them.
							Packet.sendPermissions(emi);
							emi.sendPacket(new PacketConnectConfirm(true));
							emi.forceSend();
							try {
								// Still under the 10 s handshake timeout: a first ping is echoed
								// and the socket is closed without any session.
								final Packet firstPacket = Packet.getPacketByID(ois.readInt());
								if (firstPacket != null)
									firstPacket.read(ois);
								if (firstPacket != null && firstPacket.packetID == Packet.ID_PING) {
									emi.sendPacket(firstPacket);
									emi.forceSend();
									socket.close();
									if (Main.debug)
										System.out.println("Send ping and close");
									continue;
								}
								// Queued before the reading thread starts, so it stays the first packet.
								if (firstPacket != null)
									rec.retrievedPacket.add(firstPacket);
								new Thread(rec).start();
								new Thread(emi).start();
								AndroidProfil.register(profil);

								if (Main.debug)
									System.out.println("Start session (Mode : 1)");
								continue;
							} catch (final EOFException | SocketTimeoutException e1) {
								e1.printStackTrace();
							}
							new Thread(rec).start();
							new Thread(emi).start();
							AndroidProfil.register(profil);
							if (Main.debug)
								System.out.println("Start session");
							continue;
						}else {
							// Bad login

							if (reason != null)
								System.out.println(reason);

							System.out.println(Language.translate("bad_crementials", socket.getInetAddress().getHostName()));

							final Emission emi = new Emission(socket, oos);
							emi.sendPacket(new PacketConnectConfirm(false));
							// After the false confirmation come the refusal toasts: a wrong hash
							// for the root name, an unknown name, or canConnect's reason. A toast
							// about an older or newer kernel code follows.
							if (packet.username.equals(Main.username)) {
								if (!packet.hashpass.equals(Main.hashPass(Main.password)))
									emi.sendPacket(new PacketToast("Invalide Password"));
							}else
								if (!Main.userLoginDB.usersData.containsKey(packet.username))
									emi.sendPacket(new PacketToast("Invalide Username"));
								else if (reason != null)
									emi.sendPacket(new PacketToast(reason));

							if (packet.kernelCode < Main.KERNEL_CODE)
								emi.sendPacket(new PacketToast(Language.translate("outdated_app")));
							else
								if (packet.kernelCode > Main.KERNEL_CODE)
									emi.sendPacket(new PacketToast(Language.translate("outdated_plugin")));

							emi.forceSend();
							socket.close();
						}
					} catch (final Throwable e1) {
						IOUtils.closeQuietly(socket);
						if (!Main.debug || e1 instanceof SocketTimeoutException)
							continue;
						e1.printStackTrace();
					}
				}
			} catch (final IOException e) {
				if (Main.debug)
					e.printStackTrace();
			}
		} catch (final Exception e) {
			if (Main.debug)
				e.printStackTrace();
		}
		System.out.println(Main.ANSI_RED + Language.translate("port_closed") + Main.ANSI_RESET);
		if (Main.debug)
			System.out.println("[Debug] Close socket requested : " + this.closeSocket);
		this.closed = true;
	}

	public void closeSocket() {
		this.closeSocket = true;
	}

}
