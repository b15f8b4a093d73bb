/*
 * Runs garbage collection for a permitted handler and reports the gain. Free memory in MiB is read
 * before and after System.gc, and the difference is sent back in this same instance, followed by
 * fresh server info.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketGC extends Packet{

	protected PacketGC() {
		super(ID_GC);
	}
	
	public int freeRam;
	
	public PacketGC(int freeRam){
		this();
		this.freeRam = freeRam;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		this.freeRam = ois.readInt();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		oos.writeInt(this.freeRam);
	}

	@Override
	public void progress(IPacketHandler handler) {
		if(!handler.hasPermission("bs.external.ram.clear")){
			handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.ram.clear")));
			return;
		}
		int before = (int) (Runtime.getRuntime().freeMemory() / 1024 / 1024);
		
		System.gc();
		
		int after = (int) (Runtime.getRuntime().freeMemory() / 1024 / 1024);
		// For example, 100 MiB free before and 340 after gives 240; since gc gives no guarantee, a
		// negative difference is clamped to 0.
		freeRam = after - before;
		
		if(freeRam < 0)
			freeRam = 0;
		
		handler.sendPacket(this);
		Packet.sendServerInfoPacket(handler);
	}

}
