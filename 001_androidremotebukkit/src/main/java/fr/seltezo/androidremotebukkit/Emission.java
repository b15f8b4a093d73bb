/*
 * Sends packets to one Android client over a socket on its own thread. Other threads queue packets
 * with sendPacket, and run polls the queue every 2 ms, writing and flushing each packet in order
 * until the socket closes. It then removes the client's profile from AndroidProfil.profils.
 * forceSend drains the queue on the caller's thread instead. client must be set before the socket
 * closes, because run, getDisplayName and hasPermission all read it.
 */
package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class Emission implements Runnable, IPacketHandler
{
    /**
     * Pending packets, guarded by locking the list itself in sendPacket, run and forceSend.
     */
    private List<Packet> packetToSend = new ArrayList<Packet>();

    public Socket socket;
    private ObjectOutputStream oos;

    public AndroidProfil client;

    public Emission(Socket s, ObjectOutputStream oos)
    {
        this.socket = s;
        this.oos = oos;
    }

    @Override
    public void sendPacket(Packet packet)
    {
        synchronized (packetToSend)
        {
            packetToSend.add(packet);
        }
    }

    @Override
    public void run()
    {
        while (!socket.isClosed())
        {
            int lenght;
            // Reads the size under the lock so that an idle loop holds it only briefly.
            synchronized (packetToSend)
            {
                lenght = packetToSend.size();
            }
            if (lenght == 0)
            {
                try
                {
                    Thread.sleep(2);
                }
                catch (InterruptedException e)
                {
                    if (Main.debug)
                        e.printStackTrace();
                }
            }
            else
            {
                // The lock is held for the whole batch, so sendPacket callers wait until it has
                // been written.
                synchronized (packetToSend)
                {
                    for (int i = 0; i < packetToSend.size(); i++)
                    {
                        Packet packet = packetToSend.get(i);
                        try
                        {
                            packet.write(oos);
                            oos.flush();
                            // Removing shifts later packets down, so i-- keeps the next packet at
                            // the same index.
                            packetToSend.remove(i);
                            i--;
                        }
                        catch (SocketException e)
                        {
                            try
                            {
                                // A socket error closes the socket and leaves the failed packet
                                // queued; the outer loop then ends because isClosed is true.
                                socket.close();
                                break;
                            }
                            catch (IOException e1)
                            {
                                e1.printStackTrace();
                                break;
                            }
                        }
                        catch (IOException e)
                        {
                            // Any other write error drops only that packet and moves on.
                            if (Main.debug)
                                e.printStackTrace();
                            packetToSend.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
        // Runs once the socket is closed, so the profile leaves the registry under the client's
        // username.
        AndroidProfil.profils.remove(client.username);
    }

    public void forceSend()
    {
        synchronized (packetToSend)
        {
            // Uses the same write-and-remove loop as run, but any IOException, including socket
            // errors, drops the packet without closing the socket.
            for (int i = 0; i < packetToSend.size(); i++)
            {
                Packet packet = packetToSend.get(i);
                try
                {
                    packet.write(oos);
                    oos.flush();
                    packetToSend.remove(i);
                    i--;
                }
                catch (IOException e)
                {
                    if (Main.debug)
                        e.printStackTrace();
                    packetToSend.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public String getDisplayName()
    {
        return client.getDisplayName();
    }

    @Override
    public boolean hasPermission(String perm)
    {
        return client.hasPermission(perm);
    }
}
