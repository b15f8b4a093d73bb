/*
 * Runs a TCP listener that logs in each client with its first packet and, on success, hands the
 * socket to separate receive and send threads. Clients are handled one at a time on this thread:
 * accept, read the packet ID and body, then compare kernelCode, username and hashpass with the
 * values held in Main. On a match it starts Reception and Emission threads and pushes a
 * confirmation followed by the current server state. Otherwise it sends an explanatory toast and a
 * refusal, then closes. A failure on one connection closes only that socket, and the loop keeps
 * accepting.
 */
package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketAcceptListening implements Runnable {

    /**
     * Port to bind; with 0 the system picks a free port, which the startup message reports through
     * getLocalPort.
     */
    private int port;

    public SocketAcceptListening(int port) {
        this.port = port;
    }

    /**
     * Meant to run on its own thread; it returns only if the server socket cannot be opened, since
     * the accept loop never breaks.
     */
    @Override
    public void run() {
        startServer(this.port);
    }

    private void startServer(int port) {
        try {
            try (ServerSocket socketServer = new ServerSocket(port)) {
                // The escape codes print the startup message in green on ANSI terminals.
                System.out
                        .println("\033[32m"
                                + Language.translate("enabled",
                                new Object[]{Integer.valueOf(socketServer
                                            .getLocalPort())}) + "\033[0m");
                // Each client's login is finished before the next accept, so one slow client
                // delays the others by up to the 10 s read timeout.
                while (true) {
                    // Declared outside the try so the catch can close it.
                    Socket socket = null;
                    try {
                        socket = socketServer.accept();
                        // The login reads give up after 10 s, so a silent client can't hold this thread.
                        socket.setSoTimeout(10000);
                        ObjectInputStream ois = new ObjectInputStream(
                                socket.getInputStream());
                        // Only the classes that packets carry are read from the stream.
                        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                                "java.lang.String;java.util.Date;java.util.UUID;!*"));
                        // The first int selects the packet class; when no class matches, no body
                        // is read and the login is treated as failed.
                        Packet packet = Packet.getPacketByID(ois.readInt());

                        if (packet != null) {
                            packet.read(ois);
                        }
                        // Short-circuit order matters: the casts to PacketConnect are evaluated
                        // only after a non-null packet with ID 0, and login needs kernelCode
                        // exactly 3 plus matching credentials.
                        if ((packet != null)
                                && (packet.packetID == 0)
                                && (((PacketConnect) packet).kernelCode == 3)
                                && (((PacketConnect) packet).username
                                .equals(Main.username))
                                && (((PacketConnect) packet).hashpass
                                .equals(Main.password))) {
                            System.out
                                    .println(Language.translate(
                                                    "androidconnected",
                                                    new Object[]{socket
                                                        .getInetAddress()
                                                        .getHostName()
                                                }));
                            // The timeout is cleared so Reception can wait indefinitely for later
                            // packets once logged in.
                            socket.setSoTimeout(0);
                            // Reception gets the existing ObjectInputStream, because a new one
                            // would try to read a fresh stream header that the client does not
                            // send again.
                            Reception rec = new Reception(socket, ois);
                            new Thread(rec).start();

                            ObjectOutputStream oos = new ObjectOutputStream(
                                    socket.getOutputStream());
                            Emission emi = new Emission(socket, oos);
                            new Thread(emi).start();

                            // Packets go out in this order: confirmation first, then server info,
                            // chat, console, worlds and online players.
                            emi.sendPacket(new PacketConnectConfirm(true));
                            Packet.sendServerInfoPacket(emi);
                            Packet.sendAllChat(emi);
                            Packet.sendAllConsole(emi);
                            Packet.sendWorldsInfos(emi);
                            Packet.sendPlayersOnlineList(emi);
                            new AndroidProfil(
                                    ((PacketConnect) packet).username, emi, rec);
                        } else {
                            // A null packet makes the username access below throw, and a different
                            // packet class makes the cast throw; both reach the catch, which
                            // closes the socket without a toast.
                            System.out
                                    .println(Language.translate(
                                                    "bad_crementials",
                                                    new Object[]{socket
                                                        .getInetAddress()
                                                        .getHostName()
                                                }));

                            ObjectOutputStream oos = new ObjectOutputStream(
                                    socket.getOutputStream());

                            Emission emi = new Emission(socket, oos);
                            // Only the first failed check produces a toast: username, then
                            // password, then version, e.g. kernelCode 2 reports an outdated app
                            // and 4 an outdated plugin.
                            if (!((PacketConnect) packet).username
                                    .equals(Main.username)) {
                                emi.sendPacket(new PacketToast(
                                                "Invalide Username"));
                            } else if (!((PacketConnect) packet).hashpass
                                    .equals(Main.password)) {
                                emi.sendPacket(new PacketToast(
                                                "Invalide Password"));
                            } else if (((PacketConnect) packet).kernelCode < 3) {
                                emi.sendPacket(new PacketToast(
                                                "Android App outdate (update avariable on PlayStore)"));
                            } else if (((PacketConnect) packet).kernelCode > 3) {
                                emi.sendPacket(new PacketToast(
                                                "Plugin AndroidRemoteBukkit outdate (update avariable on BukkitDev)"));
                            }
                            emi.sendPacket(new PacketConnectConfirm(false));
                            // No thread is started for this Emission, so forceSend is called
                            // explicitly before the socket closes.
                            emi.forceSend();
                            socket.close();
                        }
                    } catch (Exception e) {
                        // Errors from one connection are printed only in debug mode.
                        if (Main.debug) {
                            e.printStackTrace();
                        }
                        // A failure to close is ignored so the loop can go on to the next accept.
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException e1) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Reached when the server socket cannot be opened, after which no connections are
            // accepted.
            if (Main.debug) {
                e.printStackTrace();
            }
        }
    }
}
