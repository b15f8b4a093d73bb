/*
 * Copies a file on the server from one path to another when the remote side asks, gated by the
 * file explorer permission. The two paths are written as strings after the packet id and read back
 * in the same order.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

public class PacketDuplicateFile extends Packet {

	public String fileSource;
	public String fileDestination;

	protected PacketDuplicateFile() {
		super(Packet.ID_FTP_DUPLICATE_FILE);
	}

	public PacketDuplicateFile(String s, String d) {
		this();
		this.fileSource = s;
		this.fileDestination = d;
	}

	@Override
	public void read(DataInputStream ois) throws IOException, ClassNotFoundException {
		this.fileSource = readString(ois);
		this.fileDestination = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException, IOException {
		oos.writeInt(this.packetID);
		writeString(oos, this.fileSource);
		writeString(oos, this.fileDestination);
	}

	@Override
	public void progress(IPacketHandler remote) {
		if (remote.hasPermission("bs.external.fileexplorer")) {
			File source = new File(this.fileSource);
			File destination = new File(this.fileDestination);
			// The copy runs only when the source exists and the destination does not, so an
			// existing file is not replaced. In the other cases, and when the permission is
			// missing, no reply is sent.
			if(source.exists() && !destination.exists()){
				try (FileInputStream input = new FileInputStream(source)) {
				Files.copy(input, destination.toPath());
				}catch (Exception e) {
					// A failed copy is only printed, including one whose destination appeared
					// after the check, and the remote side gets no notice.
					e.printStackTrace();
				}
			}
		}
	}
}
