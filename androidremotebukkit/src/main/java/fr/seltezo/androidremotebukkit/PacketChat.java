/*
 * Carries chat messages plus a mode saying how to apply them. write emits the ID, a message count,
 * each ChatMessage in its own encoding and then the mode; read takes the same fields after the ID.
 * progress caches and broadcasts every line for a handler with the send permission, and otherwise
 * answers with a toast.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class PacketChat extends Packet {

	public static int ADD_TO_END = 0x0;
	public static int OVERRIDE_END = 0x1;
	public static int REBUILD_ALL = 0x2;

	public ChatMessage[] messages;
	public int mode;

	protected PacketChat() {
		super(ID_CHAT);
	}

	public PacketChat(ChatMessage[] messages, int mode) {
		this();
		this.messages = messages;
		this.mode = mode;
	}

	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		int length = ois.readInt();
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		for (int i = 0; i < length; i++) {
			ChatMessage message = new ChatMessage();
			message.read(ois);
			messages.add(message);
		}
		this.messages = messages.toArray(new ChatMessage[0]);
		this.mode = ois.readInt();
	}

	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		oos.writeInt(this.messages.length);
		for (int i = 0; i < this.messages.length; i++) {
			this.messages[i].write(oos);
		}
		oos.writeInt(this.mode);
	}

	@Override
	public void progress(IPacketHandler remote) {
		if (remote.hasPermission("bs.external.chat.send")) {
			for (ChatMessage msg : this.messages) {
				// Each ChatMessage can hold several lines; every line is cached under the
				// message's username but broadcast under the handler's display name.
				for (String message : msg.message) {
					Main.chatCache.addChatMessage(message, msg.username);
					Bukkit.broadcastMessage(Main.formatOfflineMessage(message, remote.getDisplayName()));
				}
			}
			// After broadcasting, a REBUILD_ALL packet is switched to ADD_TO_END on this instance.
			if (mode == REBUILD_ALL)
				this.mode = ADD_TO_END;
		} else
			remote.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.chat.send")));
	}
}
