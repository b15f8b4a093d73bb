/*
 * Carries a list of permission strings: write sends the packet ID then the list, read restores the
 * list, and progress does nothing on receipt.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PacketPermission extends Packet {
	
	protected PacketPermission(){
		super(ID_PERMISSION);
	}
	
	public List<String> permissions = new ArrayList<String>();
	
	/**
	 * Copies the entries into this packet's own list rather than keeping the caller's list.
	 */
	public PacketPermission(List<String> permissions){
		this();
		this.permissions.addAll(permissions);
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		this.permissions = readStringList(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		writeStringList(oos, permissions);
	}

	@Override
	public void progress(IPacketHandler handler) {
	}

}
