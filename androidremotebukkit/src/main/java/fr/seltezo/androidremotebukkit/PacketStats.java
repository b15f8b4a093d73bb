/*
 * Carries a StatisticContainer: write sends the ID then the container, and read rebuilds a fresh
 * container from the stream.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketStats extends Packet {

	protected PacketStats() {
		super(ID_STATS);
	}
	
	public StatisticContainer statsContainer;
	
	public PacketStats(StatisticContainer statsContainer){
		this();
		this.statsContainer = statsContainer;
	}
	
	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		statsContainer = new StatisticContainer();
		statsContainer.read(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		statsContainer.write(oos);
	}

	@Override
	public void progress(IPacketHandler handler) {
		// The received container acts as the query: its type and scalePeriode select the
		// statistics, and the result replaces it before the packet is sent back.
		this.statsContainer = Statistic.getStats(statsContainer.type, statsContainer.scalePeriode);
		handler.sendPacket(this);
	}

}
