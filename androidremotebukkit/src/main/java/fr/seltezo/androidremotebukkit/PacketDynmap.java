/*
 * Reports whether a web map is running and on which port, written as the packet id, a boolean and
 * an int. read takes the two fields back in that order, and receiving this packet does nothing.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketDynmap extends Packet {

	/**
	 * Starts as false when the no-argument constructor is used, until read or the other
	 * constructor sets it.
	 */
	public boolean isWorking = false;
	public int port;

	protected PacketDynmap() {
		super(ID_DYNMAP);
	}

	public PacketDynmap(boolean works, int port) {
		this();
		this.isWorking = works;
		this.port = port;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.isWorking = ois.readBoolean();
		this.port = ois.readInt();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeBoolean(this.isWorking);
		oos.writeInt(this.port);
	}

	@Override
	public void progress(IPacketHandler remote) {}

}
