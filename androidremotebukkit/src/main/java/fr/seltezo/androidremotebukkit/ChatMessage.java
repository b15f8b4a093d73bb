package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/*
 * This class is used when sending chat
 */
public class ChatMessage{

    /**
     * Counter shared by both dated constructors and restarted at 0 on each class load. The empty
     * constructor leaves id at 0 until read sets it.
     */
    private static int lastID = 0;



    public int id; // Like an cache ID for remove chat message
    public String[] message;
    public String username;
    public Date date;

    /*
     * Empty constructor for serialization
     */
    public ChatMessage(){}

    /**
     * The constructor used when creating new ChatMessage object, dated now
     * @param message
     * @param username
     */
    public ChatMessage(String[] message, String username){
        this.message = message;
        this.username = username;
        date = new Date();

        id = lastID ++;
    }

    /*
     * Constructor which also accepts the date
     * @param message
     * @param username
     * @param date
     */
    public ChatMessage(String[] message, String username , Date date){
        this.message = message;
        this.username = username;
        this.date = date;

        id = lastID ++;
    }


    /**
     * Field order must match write: int id, string array, string, then the date as epoch
     * milliseconds.
     */
    public void read(DataInputStream ois) throws IOException, ClassNotFoundException{
        id = ois.readInt();
        message = Packet.readStringArray(ois);
        username = Packet.readString(ois);
        date = new Date(ois.readLong());
    }

    public void write(DataOutputStream oos) throws IOException{
        oos.writeInt(id);
        Packet.writeStringArray(oos, message);
        Packet.writeString(oos, username);
        oos.writeLong(date.getTime());
    }
}
