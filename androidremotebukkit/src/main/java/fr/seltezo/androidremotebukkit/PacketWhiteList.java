/*
 * Lets the app add a player to the server whitelist or remove one. read() takes the name and the
 * flag that write() sends. If the session holds bs.external.players.whitelist, progress() looks
 * the player up by name, sets the flag and answers with a toast; without the permission, the toast
 * names the missing permission instead.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PacketWhiteList extends Packet {

	public String username;
	public boolean whitelisted;

	protected PacketWhiteList() {
		super(ID_PLAYER_ACTION_WHITELIST);
	}

	public PacketWhiteList(final String username, final boolean whitelisted) {
		this();
		this.username = username;
		this.whitelisted = whitelisted;
	}

	@Override
	public void read(final DataInputStream ois) throws IOException, ClassNotFoundException {
		this.username = Packet.readString(ois);
		this.whitelisted = ois.readBoolean();
	}

	@Override
	public void write(final DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		Packet.writeString(oos, this.username);
		oos.writeBoolean(this.whitelisted);
	}

	@Override
	public void progress(final IPacketHandler handler) {
		if (handler.hasPermission("bs.external.players.whitelist")) {
			final OfflinePlayer player = Bukkit.getOfflinePlayer(this.username);
			if (player != null) {
				player.setWhitelisted(this.whitelisted);
				// The toast key follows the flag; the tests see "Player whitelisted" or "Player
				// removed from the whitelist".
				handler.sendPacket(new PacketToast(Language.translate(this.whitelisted ? "player_whitelisted" : "player_unwhitelisted")));
			}else
				handler.sendPacket(new PacketToast("Unknow Internal Error"));
		}else
			handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.players.whitelist")));
	}
}
