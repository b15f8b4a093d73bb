package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ItemStack {

	public short id;
	public byte size, meta;
	public int usage;

	public ItemStack() {

	}

	/**
	 * Values are narrowed: a stackSize of 200 is stored as byte -56, and an id of 70000 as short
	 * 4464.
	 */
	public ItemStack(int id, int stackSize, int meta, int usage) {
		this.id = (short) id;
		this.size = (byte) stackSize;
		this.meta = (byte) meta;
		this.usage = usage;
	}

	/**
	 * Read an ItemStack datas from ObjectInputStream
	 * 
	 * @param ois
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Field order and widths must match write: short, byte, byte, int, 8 bytes in all.
		this.id = ois.readShort();
		this.size = ois.readByte();
		this.meta = ois.readByte();
		this.usage = ois.readInt();
	}

	/**
	 * Write ItemStack datas to ObjectOutputStream
	 * 
	 * @param oos
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public void write(ObjectOutputStream oos) throws NumberFormatException, IOException {
		// Field order and widths must match read, or every later field is misaligned.
		oos.writeShort(this.id);
		oos.writeByte(this.size);
		oos.writeByte(this.meta);
		oos.writeInt(this.usage);
	}
}
