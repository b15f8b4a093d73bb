/*
 * Carries console lines in both directions: to a client as the cache contents with a rebuild flag,
 * and from a client as commands. Given the send permission, progress runs each line as the server
 * console, skipping stop, op and deop when Main forbids them. Without the permission it answers
 * with a toast.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;

public class PacketConsole extends Packet {

	public String[] lines;
	public boolean rebuildAll;

	protected PacketConsole() {
		super(ID_CONSOLE);
	}

	public PacketConsole(String[] lines, boolean rebuildAll) {
		this();
		this.lines = lines;
		this.rebuildAll = rebuildAll;
	}

	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.lines = readStringArray(ois);
		this.rebuildAll = ois.readBoolean();
	}

	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		writeStringArray(oos, this.lines);
		oos.writeBoolean(this.rebuildAll);
	}

	@Override
	public void progress(IPacketHandler remote) {
		if (remote.hasPermission("bs.external.console.send")) {

			for (String line : this.lines) {
				// The checks see the command name without a leading slash or a namespace such as
				// minecraft:, the forms in which the server runs it too.
				String cmd = line.replaceFirst("^/?([^ :]*:)?", "");
				// The tests compare only the first letters, case-insensitively, so any command
				// name starting with them is skipped. For example, "/minecraft:OP someone" strips
				// to "OP someone" and is blocked while allowsOp is false; a skipped line only
				// prints a notice.
				if (!Main.allowsStop && cmd.length() >= 4 && cmd.substring(0, 4).equalsIgnoreCase("stop")) {
					System.out.println(Language.translate("unallows_command", "stop"));
					continue;
				}
				if (!Main.allowsOp && cmd.length() >= 2 && cmd.substring(0, 2).equalsIgnoreCase("op")) {
					System.out.println(Language.translate("unallows_command", "op"));
					continue;
				}
				if (!Main.allowsOp && cmd.length() >= 4 && cmd.substring(0, 4).equalsIgnoreCase("deop")) {
					System.out.println(Language.translate("unallows_command", "deop"));
					continue;
				}
				// The original line is dispatched, not the stripped one.
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), line);
			}

		} else
			remote.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.console.send")));
	}

}
