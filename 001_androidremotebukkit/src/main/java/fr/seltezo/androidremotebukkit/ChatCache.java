/*
 * Holds recent chat as a fixed array of 500 message slots filled from the front, and sends every
 * change to all Android clients. addChatMessage finds the last used slot and either appends to
 * that entry or fills the next slot. When the array nears its end, it first calls clear to shift
 * entries down.
 */
package fr.seltezo.androidremotebukkit;

public class ChatCache
{
    public ChatMessage[] messages = new ChatMessage[500];
    /**
     * Number of oldest slots that clear drops.
     */
    public int toClear = 100;

    public void clear()
    {
        // Shifts each entry toClear places toward the front and drops the first toClear: with 500
        // slots and 100, slots 100..499 move to 0..399 and 400..499 become null.
        ChatMessage[] temp = new ChatMessage[messages.length];
        for (int i = 0; i < messages.length - toClear; i++)
        {
            temp[i] = messages[i + toClear];
        }
        messages = temp;
    }

    public int getLastUsedSlot()
    {
        // Scans down from the second-to-last slot, so it returns the highest occupied index no
        // greater than length-2, or -1 when none is used; null holes below it are ignored.
        for (int i = messages.length - 2; i >= 0; i--)
        {
            if (messages[i] != null)
                return i;
        }
        return -1;
    }

    public int getFreeSlot()
    {
        return getLastUsedSlot() + 1;
    }

    public void addChatMessage(String msg, String username)
    {
        int last = getLastUsedSlot();
        // A message from the same user as the latest entry is merged into it as an extra line, and
        // clients are told to replace their last entry.
        if (last != -1 && messages[last].username.equals(username))
        {
            String[] temp = messages[last].message;
            String[] messages = new String[temp.length + 1];
            for (int i = 0; i < temp.length; i++)
            {
                messages[i] = temp[i];
            }
            messages[temp.length] = msg;
            this.messages[last].message = messages;
            Main.sendPacketToAllAndroid(new PacketChat(new ChatMessage[]{this.messages[last]}, PacketChat.OVERRIDE_END));
        }
        else
        {
            int index = getFreeSlot();
            // Reaching slot 495 of 500 triggers clear, which frees the top 100 slots before the
            // new entry is stored.
            if (index == messages.length - 5)
            {
                clear();
                index = getFreeSlot();
            }
            ChatMessage chatmsg = messages[getFreeSlot()] = new ChatMessage(new String[]{msg}, username);
            Main.sendPacketToAllAndroid(new PacketChat(new ChatMessage[]{chatmsg}, PacketChat.ADD_TO_END));
        }
    }

    public void removeById(int id)
    {
        // Nulls only the first slot whose id matches, leaving a hole in the array.
        for (int i = 0; i < messages.length; i++)
        {
            if (messages[i] != null && messages[i].id == id)
            {
                messages[i] = null;
                break;
            }
        }
    }

    public void removeByUser(String username)
    {
        // Unlike removeById, nulls every entry by that user.
        for (int i = 0; i < messages.length; i++)
        {
            if (messages[i] != null && messages[i].username.equals(username))
            {
                messages[i] = null;
            }
        }
    }
}
