/*
 * Serializes and deserializes a list of player records, either online players or offline players,
 * over Java object streams. write emits the packet ID, a one-byte type, a count and then one
 * fixed-layout record per entry. read expects the ID to be consumed already and rebuilds the list
 * from the same layout. Each record's read and write helpers must keep their fields in the same
 * order, or every later field is misread.
 */
package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PacketPlayerList extends Packet {

    /**
     * Raw list whose entries must be PlayerObj when type is 11 and PlayerOfflineObj when type is
     * 12, because write casts each entry to the class the type selects.
     */
    public List players = new ArrayList();
    // 11 = online players (PlayerObj), 12 = offline players (PlayerOfflineObj)
    public int type = 11;

    /**
     * Sets packet ID 10, which write sends first so the receiver can pick this class before
     * calling read.
     */
    protected PacketPlayerList() {
        super(10);
    }

    /**
     * addAll copies the caller's entries into this packet's own list, so later changes to the
     * caller's list object don't reach it.
     */
    public PacketPlayerList(List players, int type) {
        this();
        this.players.addAll(players);
        this.type = type;
    }

    /**
     * Reads the type as one byte and then a count; any type other than 11 or 12 consumes only the
     * count and leaves the list empty.
     */
    public void read(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        this.type = ois.readByte();
        int lenght = ois.readInt();

        if (this.type == 11) {
            for (int i = 0; i < lenght; i++) {
                this.players.add(readPlayerOnline(ois));
            }
        } else if (this.type == 12) {
            for (int i = 0; i < lenght; i++) {
                this.players.add(readPlayerOffline(ois));
            }
        }
    }

    /**
     * Stream layout: int 10, byte type, int count, then count records, e.g. two online players
     * give 4+1+4 header bytes followed by two online records.
     */
    public void write(ObjectOutputStream oos)
            throws NumberFormatException, IOException {
        oos.writeInt(this.packetID);
        oos.writeByte(this.type);
        oos.writeInt(this.players.size());

        if (this.type == 11) {
            for (PlayerObj p : (List<PlayerObj>) this.players) {
                writePlayerOnline(p, oos);
            }
        } else if (this.type == 12)
            for (Object po : this.players)
                writePlayerOffline((PlayerOfflineObj) po, oos);
    }

    /**
     * Receiving this packet triggers no action here.
     */
    public void progress(IPacketHandler packetHandler) {
    }

    /**
     * Reads fields in exactly the order writePlayerOnline writes them; the UUID and String casts
     * rely on the stream holding those classes at these positions.
     */
    public PlayerObj readPlayerOnline(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        PlayerObj player = new PlayerObj();
        player.id = (UUID) ois.readObject();
        player.name = (String) ois.readObject();
        player.level = ois.readInt();
        player.health = ois.readDouble();
        player.world = (String) ois.readObject();
        player.canFly = ois.readBoolean();
        player.gm = ois.readByte();
        player.isOp = ois.readBoolean();
        return player;
    }

    private void writePlayerOnline(PlayerObj player, ObjectOutputStream oos)
            throws IOException {
        oos.writeObject(player.id);
        oos.writeObject(player.name);
        oos.writeInt(player.level);
        oos.writeDouble(player.health);
        oos.writeObject(player.world);
        oos.writeBoolean(player.canFly);
        oos.writeByte(player.gm);
        oos.writeBoolean(player.isOp);
    }

    /**
     * Mirrors writePlayerOffline's order: name, then the banned, whitelisted and op flags.
     */
    public PlayerOfflineObj readPlayerOffline(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        PlayerOfflineObj player = new PlayerOfflineObj();
        player.name = (String) ois.readObject();
        player.banned = ois.readBoolean();
        player.whitelisted = ois.readBoolean();
        player.isOp = ois.readBoolean();
        return player;
    }

    private void writePlayerOffline(PlayerOfflineObj player,
            ObjectOutputStream oos) throws IOException {
        oos.writeObject(player.name);
        oos.writeBoolean(player.banned);
        oos.writeBoolean(player.whitelisted);
        oos.writeBoolean(player.isOp);
    }
}
