/*
 * Answers the app's request for one kind of server data. read() takes the wanted packet ID.
 * progress() then checks the permission for that kind and either calls the matching Packet.send
 * helper or sends back a PacketToast naming the missing permission. The request uses the reply
 * packets' own IDs as its selector, so the number the app sends is the ID of the packet it wants
 * back. write() puts this packet's ID before the selector, while read() expects the caller to have
 * already consumed that ID.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request:
 * - Server Info
 * - All Chat Messages
 * - Console
 * - World Infos
 * - Online Players
 * - Offline Players
 * - Dynmap Data
 * - FTP Data
 * - Permissions List
 * - All server Resources
 * 
 *
 */
public class PacketRequestUpdate extends Packet {

	protected PacketRequestUpdate() {
		super(ID_REQUEST_UPDATE);
	}
	
	/**
	 * ID of the packet the app wants in reply, compared with the ID_* constants in progress(). The
	 * tests send 2 and get either a PacketServerInfo or the toast for bs.external.infos.
	 */
	public int neededPacket;
	
	public PacketRequestUpdate(int neededPacket){
		this();
		this.neededPacket = neededPacket;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		this.neededPacket = ois.readInt();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		oos.writeInt(neededPacket);
	}

	@Override
	public void progress(IPacketHandler handler) {
		// One branch runs per request; a value matching none of the IDs sends nothing back.
		if(this.neededPacket == ID_SERVER_INFO){
			if(handler.hasPermission("bs.external.infos"))
				Packet.sendServerInfoPacket(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.infos")));
		}else if(this.neededPacket == ID_CHAT){
			// Chat and server resources are the two kinds answered without any permission check.
			Packet.sendAllChat(handler);
		}else if(this.neededPacket == ID_CONSOLE){
			if(handler.hasPermission("bs.external.console.read"))
				Packet.sendAllConsole(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.console.read")));
		}else if(this.neededPacket == ID_WORLD_LIST){
			if(handler.hasPermission("bs.external.world.infos"))
				Packet.sendWorldsInfos(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.world.infos")));
		}else if(this.neededPacket == ID_PLAYER_ONLINE_LIST){
			if(handler.hasPermission("bs.external.players.view"))
				Packet.sendPlayersOnlineList(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.players.view")));
		}else if(this.neededPacket == ID_PLAYER_OFFLINE_LIST){
			// The offline list is gated by the same permission as the online list.
			if(handler.hasPermission("bs.external.players.view"))
				Packet.sendPlayersOfflineList(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.players.view")));
		}else if(this.neededPacket == ID_DYNMAP){
			if(handler.hasPermission("bs.external.dynmap"))
				Packet.sendDynmapData(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.dynmap")));
		}else if(this.neededPacket == ID_FTP){
			if(handler.hasPermission("bs.external.fileexplorer"))
				Packet.sendFTPData(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.fileexplorer")));
		}else if(this.neededPacket == ID_PERMISSIONS_MANAGER){
			if(handler.hasPermission("bs.external.permissions.manage"))
				Packet.sendPermissionsManager(handler);
			else
				handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.permissions.manage")));
		}else if(this.neededPacket == ID_SERVER_RES){
			Packet.sendServerRes(handler);
		}
	}

}
