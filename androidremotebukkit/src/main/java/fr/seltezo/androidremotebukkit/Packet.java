/*
 * Defines the framing shared by every message between the plugin and its remote clients. Each
 * packet is tagged by an int ID: write emits that ID and then the fields, while read expects the
 * ID to be consumed already. A receiver therefore reads the int, asks getPacketByID for an empty
 * instance, calls read on it and then calls progress with the handler. The static helpers frame
 * byte arrays, strings and string lists as an int count followed by the data. The send methods
 * gather live state from Bukkit, the runtime and Main into packets sent through the handler.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;

public abstract class Packet {

	/**
	 * Wire values of the ID field; each subclass passes one to its constructor and getPacketByID
	 * maps it back, so a value must agree on both ends of the connection.
	 */
	public static final int ID_CONNECT = 0;
	public static final int ID_CONNECT_CONFIRM = 1;
	public static final int ID_SERVER_INFO = 2;
	public static final int ID_GC = 3;

	public static final int ID_REQUEST_UPDATE = 4;
	public static final int ID_CHAT = 5;
	public static final int ID_CONSOLE = 6;
	public static final int ID_PING = 7;
	public static final int ID_WORLD_LIST = 8;
	public static final int ID_TOAST = 9;

	public static final int ID_PLAYER_LIST = 10;
	public static final int ID_PLAYER_ONLINE_LIST = 11;
	public static final int ID_PLAYER_OFFLINE_LIST = 12;
	public static final int ID_PLAYER_BANNED_LIST = 13;
	public static final int ID_PLAYER_OP_LIST = 14;
	public static final int ID_PLAYER_ACTION_BAN = 15;
	public static final int ID_PLAYER_ACTION_KICK = 16;
	public static final int ID_PLAYER_ACTION_WHITELIST = 17;

	public static final int ID_DYNMAP = 18;

	public static final int ID_PERMISSION = 19;

	public static final int ID_FTP = 20;

	public static final int ID_CHAT_REMOVE = 21;

	public static final int ID_PERMISSIONS_MANAGER = 22;

	public static final int ID_SKIN = 23;
	
	public static final int ID_SERVER_RES = 24;

	public static final int ID_STATS = 25;
	
	public static final int ID_FTP_DUPLICATE_FILE = 26;

	/**
	 * Set by each subclass's protected constructor and written as the first int by write.
	 */
	public int packetID;

	/**
	 * Leaves packetID at 0, the value of ID_CONNECT, unless the subclass assigns it.
	 */
	protected Packet() {}

	public Packet(int packetid) {
		this.packetID = packetid;
	}

	/**
	 * Fills the fields from the stream, starting just after the ID, in the order write emits them.
	 */
	public abstract void read(DataInputStream ois) throws IOException, ClassNotFoundException;

	public abstract void write(DataOutputStream oos) throws NumberFormatException, IOException;

	public abstract void progress(IPacketHandler androidRemote);

	/**
	 * Returns a fresh, empty packet for an incoming ID, to be filled by read. IDs 11 to 14 and any
	 * unknown value have no case and yield null, which the caller must handle.
	 */
	public static Packet getPacketByID(int packetID) {
		switch (packetID) {
		case ID_CHAT:
			return new PacketChat();
		case ID_CONNECT:
			return new PacketConnect();
		case ID_CONSOLE:
			return new PacketConsole();
		case ID_CONNECT_CONFIRM:
			return new PacketConnectConfirm();
		case ID_GC:
			return new PacketGC();
		case ID_PING:
			return new PacketPing();
		case ID_REQUEST_UPDATE:
			return new PacketRequestUpdate();
		case ID_SERVER_INFO:
			return new PacketServerInfo();
		case ID_TOAST:
			return new PacketToast();
		case ID_WORLD_LIST:
			return new PacketWorldList();
		case ID_PLAYER_LIST:
			return new PacketPlayerList();
		case ID_PLAYER_ACTION_BAN:
			return new PacketBan();
		case ID_PLAYER_ACTION_KICK:
			return new PacketKick();
		case ID_PLAYER_ACTION_WHITELIST:
			return new PacketWhiteList();
		case ID_DYNMAP:
			return new PacketDynmap();
		case ID_PERMISSION:
			return new PacketPermission();
		case ID_FTP:
			return new PacketFTP();
		case ID_CHAT_REMOVE:
			return new PacketChatRemove();
		case ID_PERMISSIONS_MANAGER:
			return new PacketPermissionsManager();
		case ID_SKIN:
			return new PacketSkin();
		case ID_SERVER_RES:
			return new PacketResources();
		case ID_STATS:
			return new PacketStats();
		case ID_FTP_DUPLICATE_FILE:
			return new PacketDuplicateFile();
		default:
			return null;
		}
	}

	/**
	 * The length field is not trusted: the array grows only as its bytes arrive.
	 */
	public static byte[] readByteArray(DataInputStream ois) throws IOException {
		// readNBytes stops early at end of stream, so a short array means the stream ended and is
		// turned into EOFException. For example, a length of 10 with 4 bytes left gives b.length 4
		// and throws.
		int length = ois.readInt();
		if (length < 0)
			throw new IOException("Negative length " + length);
		byte[] b = ois.readNBytes(length);
		if (b.length != length)
			throw new EOFException();
		return b;
	}

	/**
	 * Layout read back by readByteArray: the int length, then the raw bytes.
	 */
	public static void writeByteArray(DataOutputStream oos, byte[] bs) throws IOException {
		oos.writeInt(bs.length);
		oos.write(bs);
	}

	/**
	 * Decodes with the platform default charset, as writeString encodes with it, so non-ASCII text
	 * only survives if both ends share that charset.
	 */
	public static String readString(DataInputStream ois) throws IOException {
		return new String(readByteArray(ois));
	}

	public static void writeString(DataOutputStream oos, String str) throws IOException {
		byte[] b = str.getBytes();
		oos.writeInt(b.length);
		oos.write(b);
	}

	public static String[] readStringArray(DataInputStream ois) throws IOException {
		// Read as a list, so the array is as long as the strings that arrive.
		return readStringList(ois).toArray(new String[0]);
	}

	public static void writeStringArray(DataOutputStream oos, String[] array) throws IOException {
		oos.writeInt(array.length);
		for (String s : array) {
			writeString(oos, s);
		}
	}

	/**
	 * A count of zero or below yields an empty list; the count never sizes anything up front, so
	 * the list grows only as strings are read.
	 */
	public static List<String> readStringList(DataInputStream ois) throws IOException {
		int lenght = ois.readInt();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lenght; i++) {
			list.add(readString(ois));
		}
		return list;
	}

	public static void writeStringList(DataOutputStream oos, List<String> list) throws IOException {
		oos.writeInt(list.size());
		for (String s : list) {
			writeString(oos, s);
		}
	}

	public static void sendServerInfoPacket(IPacketHandler remote) {
		int players = Bukkit.getOnlinePlayers().length;
		int playersSlot = Bukkit.getServer().getMaxPlayers();
		int playersOffLine = Bukkit.getOfflinePlayers().length;
		int playersBaned = Bukkit.getBannedPlayers().size();
		int playersOp = Bukkit.getOperators().size();
		double tps = Lag.getTPS();
		int worldCharged = Bukkit.getWorlds().size();
		// Memory figures are whole MiB, computed as bytes divided by 1024 twice. Used memory is
		// the heap currently allocated minus its free part.
		int ramTotal = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
		int ramUsed = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024);
		// Rounds TPS to one decimal place: 19.87 becomes 198.7, then 199.0, then 19.9.
		tps *= 10;
		tps = Math.round(tps);
		tps /= 10;
		remote.sendPacket(new PacketServerInfo(players, playersSlot, playersOffLine, playersBaned, playersOp, tps, worldCharged, ramTotal, ramUsed));
	}

	public static void sendAllChat(IPacketHandler remote) {
		// getFreeSlot is taken as the number of leading slots to scan; a negative result is
		// treated as zero.
		int length = Main.chatCache.getFreeSlot();
		if (length < 0)
			length = 0;
		// Two passes: the first counts non-null slots so the array can be sized exactly, and the
		// second copies them in order. For example, slots [a, null, b] give the array [a, b].
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (Main.chatCache.messages[i] != null)
				count++;
		}
		ChatMessage[] msg = new ChatMessage[count];
		count = 0;
		for (int i = 0; i < length; i++) {
			if (Main.chatCache.messages[i] != null) {
				msg[count] = Main.chatCache.messages[i];
				count++;
			}
		}
		remote.sendPacket(new PacketChat(msg, PacketChat.REBUILD_ALL));
	}

	public static void sendAllConsole(IPacketHandler remote) {
		int length = Main.consoleCache.getFreeSlot();
		if (length < 0)
			length = 0;
		// Copies the first getFreeSlot entries of the console cache in order and sends them with
		// rebuildAll set.
		String msg[] = new String[length];
		for (int i = 0; i < msg.length; i++) {
			msg[i] = Main.consoleCache.messages[i];
		}
		remote.sendPacket(new PacketConsole(msg, true));
	}

	public static void sendWorldsInfos(IPacketHandler remote) {
		List<World> worlds = Bukkit.getWorlds();
		List<WorldObj> datas = new ArrayList<WorldObj>();
		for (World world : worlds) {
			WorldObj obj = new WorldObj();
			obj.uuid = world.getUID();
			obj.dimID = world.getEnvironment().getId();
			obj.name = world.getName();
			obj.envName = world.getEnvironment().name();

			obj.time = world.getTime();

			obj.entities = world.getEntities().size();
			obj.players = world.getPlayers().size();
			obj.seed = world.getSeed();
			obj.allowsAnimals = world.getAllowAnimals();
			obj.allowsMob = world.getAllowMonsters();
			obj.loadedChunks = world.getLoadedChunks().length;
			obj.pvp = world.getPVP();
			// Game rules come back as strings; only the exact text "true" counts as enabled, and
			// anything else maps to false.
			obj.commandBlockOutput = world.getGameRuleValue("commandBlockOutput").equals("true");
			obj.doDaylightCycle = world.getGameRuleValue("doDaylightCycle").equals("true");
			obj.doFireTick = world.getGameRuleValue("doFireTick").equals("true");
			obj.doMobLoot = world.getGameRuleValue("doMobLoot").equals("true");
			obj.doTileDrops = world.getGameRuleValue("doTileDrops").equals("true");
			obj.keepInventory = world.getGameRuleValue("keepInventory").equals("true");
			obj.mobGriefing = world.getGameRuleValue("mobGriefing").equals("true");
			obj.naturalRegeneration = world.getGameRuleValue("naturalRegeneration").equals("true");
			datas.add(obj);
		}
		remote.sendPacket(new PacketWorldList(datas));
	}

	public static void sendPlayersOnlineList(IPacketHandler remote) {
		sendPlayersOnlineList(remote, false);
	}

	/**
	 * With toAll set, the list is broadcast through Main.sendPacketToAllAndroid and remote is not
	 * used; otherwise only remote receives it.
	 */
	public static void sendPlayersOnlineList(IPacketHandler remote, boolean toAll) {
		Player[] players = Bukkit.getOnlinePlayers();
		List<PlayerObj> datas = new ArrayList<PlayerObj>();
		for (Player player : players) {
			PlayerObj obj = new PlayerObj();
			obj.id = player.getUniqueId();
			obj.name = player.getName();
			obj.level = player.getLevel();

			try {
				// getHealth is looked up by name at run time and its result cast to Double. Any
				// failure, including a different return type, prints the stack trace, and the
				// player is still listed with health left as initialised.
				obj.health = (Double) Player.class.getMethod("getHealth").invoke(player);
			} catch (Exception e) {
				e.printStackTrace();
			}
			obj.world = player.getWorld().getName();
			obj.canFly = player.getAllowFlight();
			obj.gm = (byte) player.getGameMode().getValue();
			obj.isOp = player.isOp();
			obj.whitelisted = player.isWhitelisted();
			Location loc = player.getLocation();
			obj.x = loc.getBlockX();
			obj.y = loc.getBlockY();
			obj.z = loc.getBlockZ();
			datas.add(obj);
		}
		if (toAll)
			Main.sendPacketToAllAndroid(new PacketPlayerList(datas, Packet.ID_PLAYER_ONLINE_LIST));
		else
			remote.sendPacket(new PacketPlayerList(datas, Packet.ID_PLAYER_ONLINE_LIST));
	}

	public static void sendPlayersOfflineList(IPacketHandler remote) {
		OfflinePlayer[] players = Bukkit.getOfflinePlayers();
		List<PlayerOfflineObj> datas = new ArrayList<PlayerOfflineObj>();
		// Only name, banned and whitelisted are filled in; isOp is not set here.
		for (OfflinePlayer p : players) {
			PlayerOfflineObj obj = new PlayerOfflineObj();
			obj.name = p.getName();
			obj.banned = p.isBanned();
			obj.whitelisted = p.isWhitelisted();
			datas.add(obj);
		}
		remote.sendPacket(new PacketPlayerList(datas, Packet.ID_PLAYER_OFFLINE_LIST));
	}

	public static void sendDynmapData(IPacketHandler remote) {
		remote.sendPacket(new PacketDynmap(Main.dynmapAvariable, Main.dynmapPort));
	}

	public static void sendFTPData(IPacketHandler remote) {
		// With FTP disabled, the client receives port -1 and "off" for both user and password.
		if (Main.enableFTP)
			remote.sendPacket(new PacketFTP(Main.ftpPort, Main.ftpUser, Main.ftpPass));
		else
			remote.sendPacket(new PacketFTP(-1, "off", "off"));
	}

	public static void sendPermissions(IPacketHandler remote) {
		List<String> perms = Main.permissionManager.getPermissions(remote.getDisplayName());
		// Nothing is sent when the permission manager returns null for the display name.
		if (perms != null)
			remote.sendPacket(new PacketPermission(perms));
	}

	public static void sendPermissionsManager(IPacketHandler remote) {
		remote.sendPacket(new PacketPermissionsManager(Main.permissionManager.permissions, Main.permissionManager.publicPerm));
	}

	public static void sendServerRes(IPacketHandler remote) {
		remote.sendPacket(new PacketResources(Main.background, Main.logoServer, Main.enableWebsite, Main.websiteAddr, Main.enableYoutube, Main.youtubeAddr, Main.enableDailymotion, Main.dailymotionAddr, Main.enableGooglePlus, Main.googlePlusAddr, Main.enableFacebook, Main.facebookAddr, Main.enableTwitter, Main.twitterAddr));
	}
}
