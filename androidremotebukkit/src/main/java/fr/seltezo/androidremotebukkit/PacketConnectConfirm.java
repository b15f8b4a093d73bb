/*
 * Sends the single yes-or-no result of a connection attempt, written as the packet id followed by
 * one boolean. read takes only the boolean, and receiving this packet triggers no action.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketConnectConfirm extends Packet {

	public boolean isConnected;
	
	protected PacketConnectConfirm(){		
		super(ID_CONNECT_CONFIRM);
	}
	
	public PacketConnectConfirm(boolean isConnected){
		this();
		this.isConnected = isConnected; 
	}
	
	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.isConnected = ois.readBoolean();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeBoolean(this.isConnected);
	}

	@Override
	public void progress(IPacketHandler remote) {}

}
