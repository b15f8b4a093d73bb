/*
 * Holds login data for the remote link: a user name, a password hash and an integer code. They are
 * written after the packet id in that order and read back in the same order, and handling this
 * packet does nothing.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketConnect extends Packet {

	public String username;
	public String hashpass;
	public int kernelCode;

	protected PacketConnect() {
		super(ID_CONNECT);
	}

	public PacketConnect(String username, String pass, boolean isHashed, int code) {
		this();
		this.username = username;
		try {
			// A plain password is hashed first. If hashing throws, hashpass stays null and the
			// trace is printed only in debug mode.
			this.hashpass = isHashed ? pass : Main.hashPass(pass);
		} catch (Exception e) {
			if (Main.debug)
				e.printStackTrace();
		}
		this.kernelCode = code;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.username = readString(ois);
		this.hashpass = readString(ois);
		this.kernelCode = ois.readInt();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		writeString(oos, username);
		writeString(oos, hashpass);
		oos.writeInt(this.kernelCode);
	}

	@Override
	public void progress(IPacketHandler remote) {}

}
