/*
 * Transfers a whole permission setup: a map from key to permission list, plus a list of public
 * permissions. write sends the packet ID, the entry count, each key with its list, then the public
 * list; read consumes the same sequence, starting after the ID. On receipt, progress replaces the
 * contents of the shared Main.permissionManager and saves them, but only when the handler holds
 * the manage permission.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PacketPermissionsManager extends Packet {
	protected PacketPermissionsManager(){
		super(ID_PERMISSIONS_MANAGER);
	}
	
	public Map<String, List<String>> permissions = new HashMap<String, List<String>>();
	public List<String> publicPerm = new ArrayList<String>();
	
	/**
	 * Keeps the given map and list themselves, not copies of them.
	 */
	public PacketPermissionsManager(Map<String, List<String>> permissions, List<String> publicPerm){
		this();
		this.permissions = permissions;
		this.publicPerm = publicPerm;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		int lenght = ois.readInt();
		for(int i = 0;i<lenght;i++){
			String key = readString(ois);
			List<String> perms = readStringList(ois);
			permissions.put(key, perms);
		}
		publicPerm = readStringList(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		Set<Map.Entry<String, List<String>>> set = permissions.entrySet();
		oos.writeInt(set.size());
		for(Map.Entry<String, List<String>> entry : set){
			writeString(oos, entry.getKey());
			writeStringList(oos, entry.getValue());
		}
		writeStringList(oos, publicPerm);
	}

	@Override
	public void progress(IPacketHandler handler) {
		if(!handler.hasPermission("bs.external.permissions.manage")){
			handler.sendPacket(new PacketToast(Language.translate("missing_perm", "bs.external.permissions.manage")));
			return;
		}
		// Clearing before adding makes the received setup replace the stored one rather than merge
		// into it.
		Main.permissionManager.publicPerm.clear();
		Main.permissionManager.publicPerm.addAll(publicPerm);
		Main.permissionManager.permissions.clear();
		Main.permissionManager.permissions.putAll(permissions);
		Main.permissionManager.saveConfig();
	}
}
