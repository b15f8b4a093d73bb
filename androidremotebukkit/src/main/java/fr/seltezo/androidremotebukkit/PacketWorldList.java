/*
 * Carries a list of worlds both ways: the server sends it to report each world's state, and the
 * app sends one back to change settings. Of those settings, progress() applies only the PvP flag.
 * write() sends the ID, a count and then each world field by field. read() expects the ID already
 * consumed and reads the count and the worlds through readWorld(), which the tests also call
 * directly. After applying changes, the current world list is sent back.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class PacketWorldList extends Packet {

	/**
	 * Filled only through the constructor or read(); the constructor adds the given elements to
	 * this list.
	 */
	private List<WorldObj> worlds = new ArrayList<WorldObj>();

	protected PacketWorldList() {
		super(ID_WORLD_LIST);
	}

	public PacketWorldList(final List<WorldObj> worlds) {
		this();
		this.worlds.addAll(worlds);
	}

	@Override
	public void read(final DataInputStream ois) throws IOException, ClassNotFoundException {
		final int lenght = ois.readInt();
		for (int i = 0; i < lenght; i++)
			this.worlds.add(this.readWorld(ois));
	}

	@Override
	public void write(final DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeInt(this.worlds.size());

		for (final WorldObj w : this.worlds)
			this.writeWorld(w, oos);
	}

	@Override
	public void progress(final IPacketHandler handler) {
		// Without bs.external.world.manage no world is changed, and the tests check that PvP stays
		// on.
		if (!handler.hasPermission("bs.external.world.manage")) {
			handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.world.manage")));
			return;
		}
		for (final WorldObj obj : this.worlds) {
			final World world = Bukkit.getWorld(obj.uuid);
			// A world that is no longer loaded is passed over.
			if (world != null)
				world.setPVP(obj.pvp);
		}

		// An empty list changes nothing and gets no reply; otherwise the app receives the updated
		// state.
		if (this.worlds.size() != 0)
			Packet.sendWorldsInfos(handler);
	}

	/**
	 * Field order here must match writeWorld() exactly, or every value after the mismatch is
	 * misread. The uuid string must parse, or UUID.fromString throws and the read fails.
	 */
	public WorldObj readWorld(final DataInputStream ois) throws IOException, ClassNotFoundException {
		final WorldObj world = new WorldObj();
		world.uuid = UUID.fromString(Packet.readString(ois));
		world.dimID = ois.readInt();
		world.name = Packet.readString(ois);
		world.envName = Packet.readString(ois);
		world.time = ois.readLong();
		world.entities = ois.readInt();
		world.players = ois.readInt();
		world.seed = ois.readLong();
		world.allowsAnimals = ois.readBoolean();
		world.allowsMob = ois.readBoolean();
		world.loadedChunks = ois.readInt();
		world.pvp = ois.readBoolean();
		world.commandBlockOutput = ois.readBoolean();
		world.doDaylightCycle = ois.readBoolean();
		world.doFireTick = ois.readBoolean();
		world.doMobLoot = ois.readBoolean();
		world.doTileDrops = ois.readBoolean();
		world.keepInventory = ois.readBoolean();
		world.mobGriefing = ois.readBoolean();
		world.naturalRegeneration = ois.readBoolean();
		return world;
	}

	private void writeWorld(final WorldObj world, final DataOutputStream oos) throws IOException {
		Packet.writeString(oos, world.uuid.toString());
		oos.writeInt(world.dimID);
		Packet.writeString(oos, world.name);
		Packet.writeString(oos, world.envName);
		oos.writeLong(world.time);
		oos.writeInt(world.entities);
		oos.writeInt(world.players);
		oos.writeLong(world.seed);
		oos.writeBoolean(world.allowsAnimals);
		oos.writeBoolean(world.allowsMob);
		oos.writeInt(world.loadedChunks);
		oos.writeBoolean(world.pvp);
		oos.writeBoolean(world.commandBlockOutput);
		oos.writeBoolean(world.doDaylightCycle);
		oos.writeBoolean(world.doFireTick);
		oos.writeBoolean(world.doMobLoot);
		oos.writeBoolean(world.doTileDrops);
		oos.writeBoolean(world.keepInventory);
		oos.writeBoolean(world.mobGriefing);
		oos.writeBoolean(world.naturalRegeneration);
	}
}
