/*
 * Carries server statistics to the app. The constructor fills the counts, write() sends the packet
 * ID then nine ints, and read() takes the same ints back after the caller has consumed the ID.
 * progress() has no body, so receiving this packet triggers nothing.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketServerInfo extends Packet {

	protected PacketServerInfo(){
		super(ID_SERVER_INFO);
	}
	
	public int playersOnline, playersSlot, playersOffLine, playersBanned, playersOp, worldCharged, ramTotal, ramUsed;
	public double tps;
	
	public PacketServerInfo(int playersOnline, int playersSlot, int playersOffLine, int playersBaned,
			int playersOp, double tps, int worldCharged, int ramTotal, int ramUsed){
		this();
		this.playersOnline = playersOnline;
		this.playersSlot = playersSlot;
		this.playersOffLine = playersOffLine;
		this.playersBanned = playersBaned;
		this.playersOp = playersOp;
		this.tps = tps;
		this.worldCharged = worldCharged;
		this.ramTotal = ramTotal;
		this.ramUsed = ramUsed;
	}
	
	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		// Reads must follow the exact order of write(), as the stream carries no field tags.
		this.playersOnline = ois.readInt();
		this.playersSlot = ois.readInt();
		this.playersOffLine = ois.readInt();
		this.playersBanned = ois.readInt();
		this.playersOp = ois.readInt();
		this.tps = ois.readInt() / 10D;
		this.worldCharged = ois.readInt();
		this.ramTotal = ois.readInt();
		this.ramUsed = ois.readInt();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		oos.writeInt(playersOnline);
		oos.writeInt(playersSlot);
		oos.writeInt(playersOffLine);
		oos.writeInt(playersBanned);
		oos.writeInt(playersOp);
		// TPS travels as an int in tenths: 19.87 is sent as (int) 198.7 = 198, and read() turns
		// that into 19.8, so digits past the first decimal are cut off.
		oos.writeInt((int) (tps * 10));
		oos.writeInt(worldCharged);
		oos.writeInt(ramTotal);
		oos.writeInt(ramUsed);
	}

	@Override
	public void progress(IPacketHandler handler) {

	}

}
