/*
 * Echoes a payload-free packet: progress sends the received instance straight back to the handler
 * it came from.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketPing extends Packet{

	protected PacketPing() {
		super(ID_PING);
	}

	/**
	 * Nothing follows the ID, so there is nothing to read.
	 */
	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
	}

	@Override
	public void progress(IPacketHandler handler) {
		handler.sendPacket(this);
	}

}
