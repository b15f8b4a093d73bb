/*
 * Carries a ban or unban request for one player name and applies it on the server when handled. On
 * the wire the packet id comes first, then the name, then the flag. read starts after the id and
 * must keep the same field order as write. progress checks the ban permission, sets the ban state
 * and answers with a translated toast.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PacketBan extends Packet {

	public String username;
	public boolean isBan;
	
	protected PacketBan() {
		super(ID_PLAYER_ACTION_BAN);
	}

	public PacketBan(String username, boolean isBan) {
		this();
		this.username = username;
		this.isBan = isBan;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.username = readString(ois);
		this.isBan = ois.readBoolean();
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		writeString(oos, this.username);
		oos.writeBoolean(this.isBan);
	}

	@Override
	public void progress(IPacketHandler remote) {	
	if(remote.hasPermission("bs.external.players.ban")){
			OfflinePlayer player = Bukkit.getOfflinePlayer(this.username);
			if (player != null) {
				player.setBanned(this.isBan);
				remote.sendPacket(new PacketToast(Language.translate(this.isBan ? "player_banned" : "player_unbanned")));
				// The online player list is resent only when the target is online; an offline
				// target leaves it alone.
				if (player.isOnline())
					sendPlayersOnlineList(remote);
			} else
				remote.sendPacket(new PacketToast("Unknow Internal Error"));
		}else
			remote.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.players.ban")));
	}
}
