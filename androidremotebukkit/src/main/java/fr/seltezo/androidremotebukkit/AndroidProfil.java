package fr.seltezo.androidremotebukkit;

import java.net.Socket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * The profil of connected android
 */
public class AndroidProfil implements IPacketHandler{

    /**
     * Shared list of connected profiles. register appends without checking, so adding the same
     * profile twice lists it twice. Copy-on-write, as connection threads add and remove profiles
     * while other threads iterate it.
     */
    public static List<AndroidProfil> profils;
    public static int LAST_ID = 0;

    static {
        profils = new CopyOnWriteArrayList<AndroidProfil>();
        Random rand = new Random();
        // Ids start from a random value below 1000000 each time the class loads, not from zero.
        LAST_ID = rand.nextInt(1000000);
    }

    public static void register(AndroidProfil profil){
        profils.add(profil);
    }

    public String username;

    //Connection
    public Emission emission;
    public Reception reception;
    public Socket socket;


    /**
     * Links both connection halves back to this profile and takes the socket from the emission
     * side, so emission must already hold its socket.
     */
    public AndroidProfil(String username, Emission emission,
            Reception reception) {
        this.username = username;
        this.emission = emission;
        this.reception = reception;
        this.socket = emission.socket;

        this.emission.client = this;
        this.reception.client = this;
    }


    @Override
    public void sendPacket(Packet packet){
        emission.sendPacket(packet);
    }

    @Override
    public String getDisplayName() {
        return username;
    }

    @Override
    public boolean hasPermission(String perm) {
       return Main.permissionManager.hasPermission(username, perm);
    }

}
