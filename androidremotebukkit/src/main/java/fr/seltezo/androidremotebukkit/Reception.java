package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Reception implements Runnable, IPacketHandler {

	public List<Packet> retrievedPacket = new ArrayList<Packet>();

	private Socket socket;
	private DataInputStream ois;
	private long lastPacket = new Date().getTime();
	public AndroidProfil client;

	public Reception(final Socket s, final DataInputStream ois) {
		this.socket = s;
		this.ois = ois;
	}

	@Override
	public void run() {
		try {
			// An idle app's read ends after the AFK time, as the loop's test does for a busy one.
			this.socket.setSoTimeout(Main.timeAFK);
			while (new Date().getTime() - Main.timeAFK < this.lastPacket) {
				final Packet packet = Packet.getPacketByID(this.ois.readInt());
				if (packet != null) {
					packet.read(this.ois);
					synchronized (this.retrievedPacket) {
						this.retrievedPacket.add(packet);
					}
				}
				this.lastPacket = new Date().getTime();
			}
		} catch (final Exception e) {
			if (Main.debug)
				e.printStackTrace();
		}
		// The connection has ended (idle or closed by the app): Emission then stops and the
		// profile leaves the list.
		try {
			this.socket.close();
		} catch (final Exception e) {
			if (Main.debug)
				e.printStackTrace();
		}
	}

	@Override
	public String getDisplayName() {
		return this.client.getDisplayName();
	}

	@Override
	public void sendPacket(final Packet packet) {
		this.client.emission.sendPacket(packet);
	}

	@Override
	public boolean hasPermission(final String perm) {
		return this.client.hasPermission(perm);
	}
}
