/*
 * Asks the server to delete cached chat lines, either one line by id or every line from one
 * player, and then sends the whole chat back. mode picks the branch, and each constructor fills
 * only the field its mode uses. The other field keeps its default but is still written.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketChatRemove extends Packet {

	public static int REMOVE_ID = 0;
	public static int REMOVE_ALL = 1;

	public int mode;
	public int chatID;
	public String player;

	protected PacketChatRemove() {
		super(ID_CHAT_REMOVE);
	}

	public PacketChatRemove(int id) {
		this();
		this.mode = REMOVE_ID;
		this.chatID = id;
	}

	public PacketChatRemove(String playerName) {
		this();
		this.mode = REMOVE_ALL;
		this.player = playerName;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		// mode is read as one byte. In progress, any value other than REMOVE_ID falls to the
		// remove-by-player branch.
		this.mode = ois.readByte();		
		this.chatID = ois.readInt();
		this.player = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeByte(this.mode);
		oos.writeInt(this.chatID);
		writeString(oos, this.player);
	}

	@Override
	public void progress(IPacketHandler remote) {
		if(remote.hasPermission("bs.external.chat.manage")){
			if(this.mode == REMOVE_ID)
				Main.chatCache.removeById(this.chatID);
			else
				Main.chatCache.removeByUser(this.player);
			// The chat is resent after either kind of removal, so the remote view matches the
			// cache.
			sendAllChat(remote);
		}else
			remote.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.chat.manage")));
	}

}
