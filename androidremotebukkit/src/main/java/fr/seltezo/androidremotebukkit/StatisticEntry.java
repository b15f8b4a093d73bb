/*
 * One labelled integer point of a chart, sent over a data stream as the label through
 * Packet.writeString followed by the int value; read must take them in that same order.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class StatisticEntry  implements Serializable {

	public String label;
	public int value;
	
	public StatisticEntry() {}
	
	/**
	 * An int label is kept as its decimal string.
	 */
	public StatisticEntry(int label, int value) {
		this.label = label + "";
		this.value = value;
	}
	
	public StatisticEntry(String label, int value) {
		this.label = label;
		this.value = value;
	}

	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		label = Packet.readString(ois);
		value = ois.readInt();
	}
	
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		Packet.writeString(oos, label);
		oos.writeInt(value);
	}

}
