/*
 * Kicks an online player by name, with the name and reason travelling as two strings after the ID.
 * progress checks the kick permission, looks the player up and kicks with the reason. It then
 * sends a toast and a fresh online list to the requesting handler only.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PacketKick extends Packet {

	protected PacketKick() {
		super(ID_PLAYER_ACTION_KICK);
	}
	
	public String username;
	
	public String reason;
	
	public PacketKick(String username, String reason){
		this();
		this.username = username;
		this.reason = reason;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		this.username = readString(ois);
		this.reason = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		writeString(oos, username);
		writeString(oos, reason);
	}

	@Override
	public void progress(IPacketHandler handler) {
		if(!handler.hasPermission("bs.external.players.kick")){
			handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.players.kick")));
			return;
		}
		Player player = Bukkit.getPlayer(username);
		// When no online player matches the name, only a generic error toast goes back and nothing
		// else happens.
		if(player != null){
			player.kickPlayer(reason);
			handler.sendPacket(new PacketToast(Language.translate("player_kicked")));
			Packet.sendPlayersOnlineList(handler);
		}else
			handler.sendPacket(new PacketToast("Unknow Internal Error"));
	}

}
