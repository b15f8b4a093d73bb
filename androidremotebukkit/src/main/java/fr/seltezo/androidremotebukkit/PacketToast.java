/*
 * Sends one text message to the app for display: write() puts the ID and then the string through
 * Packet.writeString, read() takes the string back, and progress() does nothing.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketToast extends Packet {

	protected PacketToast() {
		super(ID_TOAST);
	}
	
	public String message = "";
	
	public PacketToast(String message){
		this();
		this.message = message;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		this.message = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		writeString(oos, message);
	}

	@Override
	public void progress(IPacketHandler handler) {
	}

}
