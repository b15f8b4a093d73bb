/*
 * Carries the port, login name and password of a file transfer service, written after the packet
 * id in that order. read takes them back the same way, and handling a received packet does
 * nothing.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketFTP extends Packet {

	public int port;
	public String identifiant;
	public String password;

	protected PacketFTP() {
		super(ID_FTP);
	}

	/**
	 * This constructor is protected like the empty one, so only the package and subclasses can
	 * build a filled instance.
	 */
	protected PacketFTP(int port, String identifiant, String password) {
		super(ID_FTP);
		this.port = port;
		this.identifiant = identifiant;
		this.password = password;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.port = ois.readInt();
		this.identifiant = readString(ois);
		this.password = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeInt(this.port);
		writeString(oos, this.identifiant);
		writeString(oos, this.password);
	}

	@Override
	public void progress(IPacketHandler remote) {}

}
