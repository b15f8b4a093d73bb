/*
 * Sends queued packets over one socket on a dedicated thread. sendPacket only appends to the list
 * under its lock. run polls the list every 2 ms, writes and flushes each packet, and when the
 * socket closes removes its client from AndroidProfil.profils. forceSend drains the list on the
 * caller's thread instead.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class Emission implements Runnable, IPacketHandler {

	private List<Packet> packetToSend = new ArrayList<Packet>();
	public Socket socket;
	private DataOutputStream oos;
	public AndroidProfil client;

	public Emission(Socket s, DataOutputStream oos) {
		socket = s;
		this.oos = oos;

	}

	@Override
	public void sendPacket(Packet packet) {
		synchronized (packetToSend) {
			packetToSend.add(packet);
		}
	}

	@Override
	public void run() {

		while (!socket.isClosed()) {
			int lenght;
			synchronized (packetToSend) {
				lenght = packetToSend.size();
			}
			if (lenght == 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					if (Main.debug) {
						e.printStackTrace();
					}
				}
				continue;
			}
			// A SocketException closes the socket and ends this pass, leaving the failed packet
			// queued. Any other IOException drops just that packet. After each removal,
			// remove(i--) keeps the index on the item that moved into place.
			synchronized (packetToSend) {
				for (int i = 0; i < packetToSend.size(); i++) {
					Packet packet = packetToSend.get(i);
					try {
						packet.write(oos);
						oos.flush();
						packetToSend.remove(i--);
					} catch (SocketException e) {
						try {
							socket.close();
							break;
						} catch (IOException e1) {
							e1.printStackTrace();
							break;
						}
					} catch (IOException e) {
						if (Main.debug) {
							e.printStackTrace();
						}
						packetToSend.remove(i--);
					}
				}
			}
		}
		AndroidProfil.profils.remove(client);
	}

	public void forceSend() {
		synchronized (packetToSend) {
			for (int i = 0; i < packetToSend.size(); i++) {
				Packet packet = packetToSend.get(i);
				try {
					packet.write(oos);
					oos.flush();
					packetToSend.remove(i--);
				} catch (IOException e) {
					if (Main.debug) {
						e.printStackTrace();
					}
					packetToSend.remove(i--);
				}
			}
		}
	}

	/**
	 * The constructor does not set client, so it must be assigned before these delegating calls.
	 */
	@Override
	public String getDisplayName() {
		return client.getDisplayName();
	}

	@Override
	public boolean hasPermission(String perm) {
		return client.hasPermission(perm);
	}
}
