/*
 * Keeps recent chat in a fixed 150-slot array filled from index 0. Consecutive lines from the same
 * author are grouped into one ChatMessage. Each change is broadcast to every connected Android
 * client. When the next free slot reaches 145, clear drops the oldest 75 entries so the rest slide
 * to the front.
 */
package fr.seltezo.androidremotebukkit;

/*
 * A cache for perserve chat messages
 */
public class ChatCache {
    public ChatMessage[] messages = new ChatMessage[150];
    public int toClear = 75; // When removing some messages at cache limit

    /**
     * Shifts entries down by toClear: with 150 slots and toClear 75, old slots 75..149 move to
     * 0..74, and slots 75..149 of the new array stay null.
     */
    public void clear(){
        ChatMessage[] temp = new ChatMessage[messages.length];

        for(int i = 0; i < messages.length - toClear; i++){
            temp[i] = messages[i+toClear];
        }

        messages = temp;
    }

    /**
     * Scans downward from the second-to-last slot, so a null left by a removal in the middle is
     * not taken as the end. Returns -1 when every scanned slot is empty.
     */
    public int getLastUsedSlot(){
        for(int i = messages.length -2; i >= 0; i--){
            if(messages[i] != null){
                return i;
            }
        }
        return -1;
    }

    public int getFreeSlot(){
        return this.getLastUsedSlot()+1;
    }

    public void addChatMessage(String msg, String username){

        int last = getLastUsedSlot();

        // if the author of the last messages is the same, put them in the same box
        if(last != -1 && messages[last].username.equals(username)){
            // Copies the lines into an array one longer and appends msg. The grouped message keeps
            // its id, and the clients are told to overwrite their last entry.
            String[] temp = messages[last].message;
            String[] messages = new String[temp.length+1];
            for(int i = 0; i < temp.length; i++){
                messages[i] = temp[i];
            }
            messages[temp.length] = msg;
            this.messages[last].message = messages;

            // synchronise other android device
            Main.sendPacketToAllAndroid(new PacketChat(new ChatMessage[]{this.messages[last]}, PacketChat.OVERRIDE_END));

        } else {

            int index = getFreeSlot();

            // if cache is full
            if(index == messages.length - 5){
                // Example: last used slot 144 gives index 145; after clear that entry sits at 69,
                // so the new message goes to slot 70.
                this.clear();
                index = getFreeSlot();
            }

            ChatMessage chatmsg = messages[getFreeSlot()] = new ChatMessage(new String[]{msg}, username);
            // synchronise other android device
            Main.sendPacketToAllAndroid(new PacketChat(new ChatMessage[]{chatmsg}, PacketChat.ADD_TO_END));
        }
    }

    /**
     * Nulls only the first entry with that id; later entries are not moved, so a gap remains.
     */
    public void removeById(int id){
        for(int i = 0; i < messages.length; i++){
            if(messages[i] != null && messages[i].id == id){
                messages[i] = null;
                break; // break for optimisation
            }
        }
    }

    public void removeByUser(String username){
        for(int i = 0; i < messages.length; i++){
            if(messages[i] != null && messages[i].username.equals(username)){
                messages[i] = null;
            }
        }
    }
}
