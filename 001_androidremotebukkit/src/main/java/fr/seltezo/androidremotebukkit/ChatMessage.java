/*
 * Chat entry from one user holding one or more lines, a timestamp and an id, with hand-written
 * serialization over object streams.
 */
package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class ChatMessage
{
    /**
     * Shared counter that gives each message built by the two full constructors the next id; read
     * does not use it.
     */
    private static int lastID = 0;
    public int id;
    public String[] message;
    public String username;
    public Date date;

    /**
     * Leaves all fields unset so that read can fill them.
     */
    public ChatMessage() {}

    public ChatMessage(String[] message, String username)
    {
        this.message = message;
        this.username = username;
        this.date = new Date();
        id = lastID++;
    }

    public ChatMessage(String[] message, String username, Date date)
    {
        this.message = message;
        this.username = username;
        this.date = date;
        id = lastID++;
    }

    public void read(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        // Reads fields in the order write emits them (id, line array, username, date); the id from
        // the stream replaces the local one.
        id = ois.readInt();
        message = (String[]) ois.readObject();
        username = (String) ois.readObject();
        date = (Date) ois.readObject();
    }

    public void write(ObjectOutputStream oos) throws IOException, IOException
    {
        oos.writeInt(id);
        oos.writeObject(message);
        oos.writeObject(username);
        oos.writeObject(date);
    }
}
