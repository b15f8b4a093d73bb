package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatisticContainer {

	public int type;
	public int scalePeriode;
	/**
	 * This container's own entries.
	 */
	public List<StatisticEntry> entries = new ArrayList<StatisticEntry>();
	
	public StatisticContainer() {}

	public StatisticContainer(int type, int scalePeriode, List<StatisticEntry> entries) {
		this.entries = entries;
		this.type = type;
		this.scalePeriode = scalePeriode;
	}

	/**
	 * The read order must mirror write(): entry count, entries, type, then scalePeriode. Entries
	 * are appended to this container's list.
	 */
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {	
		int size = ois.readInt();
		
		for(int i = 0; i < size; i++) {
			StatisticEntry e = new StatisticEntry();
			e.read(ois);
			entries.add(e);
		}
		
		type = ois.readInt();
		scalePeriode = ois.readInt();
	}
	
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(entries.size());
		for(StatisticEntry se : entries) {
			se.write(oos);
		}
		oos.writeInt(type);
		oos.writeInt(scalePeriode);
	}
}
