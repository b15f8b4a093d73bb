/*
 * Carries a list of player records whose layout depends on type: full records for
 * ID_PLAYER_ONLINE_LIST and short ones for ID_PLAYER_OFFLINE_LIST. write emits the packet ID, type
 * as one byte, the record count and then the records. read takes the same fields after the ID and
 * picks the record reader from type. progress does nothing, so receiving one has no effect on the
 * server.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PacketPlayerList extends Packet {

	protected PacketPlayerList() {
		super(ID_PLAYER_LIST);
	}
	
	/**
	 * Raw list holding PlayerObj or PlayerOfflineObj elements; their class must match type, or the
	 * casting loops in write throw ClassCastException.
	 */
	public List players = new ArrayList();
	public int type = ID_PLAYER_ONLINE_LIST;
	
	public PacketPlayerList(List players, int type){
		this();
		// Elements are added to this packet's own list, so later changes to the caller's list are
		// not seen.
		this.players.addAll(players);
		this.type = type;
	}
	

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		// Any type other than the two list IDs reads the count but no records, leaving players
		// empty.
		this.type = ois.readByte();
		int lenght = ois.readInt();
		if(type == ID_PLAYER_ONLINE_LIST){
			for(int i = 0;i<lenght;i++){
				players.add(readPlayerOnline(ois));
			}
			return;
		}
		if(type == ID_PLAYER_OFFLINE_LIST){
			for(int i = 0;i<lenght;i++){
				players.add(readPlayerOffline(ois));
			}
			return;
		}
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		oos.writeByte(type);
		oos.writeInt(players.size());
		if(type == ID_PLAYER_ONLINE_LIST){
			for(PlayerObj p : (List<PlayerObj>)players)
				writePlayerOnline(p, oos);
			return;
		}
		if(type == ID_PLAYER_OFFLINE_LIST){
			for(PlayerOfflineObj p : (List<PlayerOfflineObj>)players)
				writePlayerOffline(p, oos);
			return;
		}
	}

	@Override
	public void progress(IPacketHandler handler) {
		
	}
	
	@SuppressWarnings("unchecked")
	public PlayerObj readPlayerOnline(DataInputStream ois) throws IOException, ClassNotFoundException{
		PlayerObj player = new PlayerObj();
		player.name = readString(ois);
		player.banned = ois.readBoolean();
		player.whitelisted = ois.readBoolean();
		player.isOp = ois.readBoolean();
		player.id = UUID.fromString(readString(ois));
		player.level = ois.readInt();
		player.health = ois.readDouble();
		player.world = readString(ois);
				
		player.canFly = ois.readBoolean();
		player.gm = ois.readByte();
		player.x = ois.readInt();
		player.y = ois.readInt();
		player.z = ois.readInt();
		
		return player;
	}
	
	private void writePlayerOnline(PlayerObj player, DataOutputStream oos) throws IOException{
		writeString(oos, player.name);
		oos.writeBoolean(player.banned);
		oos.writeBoolean(player.whitelisted);
		oos.writeBoolean(player.isOp);
		writeString(oos, player.id.toString());
		oos.writeInt(player.level);
		oos.writeDouble(player.health);
		writeString(oos, player.world);
		oos.writeBoolean(player.canFly);
		oos.writeByte(player.gm);
		oos.writeInt(player.x);
		oos.writeInt(player.y);
		oos.writeInt(player.z);
	}
	
	@SuppressWarnings("unchecked")
	public PlayerOfflineObj readPlayerOffline(DataInputStream ois) throws IOException, ClassNotFoundException{
		PlayerOfflineObj player = new PlayerOfflineObj();
		player.name = readString(ois);
		player.banned = ois.readBoolean();
		player.whitelisted = ois.readBoolean();
		player.isOp = ois.readBoolean();
		
		return player;
	}
	
	/**
	 * isOp is written as whatever the object holds, since sendPlayersOfflineList never sets it.
	 */
	private void writePlayerOffline(PlayerOfflineObj player, DataOutputStream oos) throws IOException{
		writeString(oos, player.name);
		oos.writeBoolean(player.banned);
		oos.writeBoolean(player.whitelisted);
		oos.writeBoolean(player.isOp);
	}

}
