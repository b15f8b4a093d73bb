/*
 * Keeps console lines in a fixed 300-slot array and skips a line equal to the one just before it.
 * When the free slot reaches 295, the oldest 100 lines are dropped and the rest move to the front.
 */
package fr.seltezo.androidremotebukkit;

public class ConsoleCache {
    public String[] messages = new String[300];
    public int toClear = 100; // When removing some messages at cache limit

    public void clear(){
        String[] temp = new String[messages.length];

        for(int i = 0; i < messages.length - toClear; i++){
            temp[i] = messages[i+toClear];
        }

        messages = temp;
    }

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

    public void addConsoleMessage(String msg){
        int index = getFreeSlot();

        if(index == messages.length - 5){
            this.clear();
            index = getFreeSlot();
        }

        // Index 0 has no predecessor to compare. Otherwise index-1 is the last used slot, so it is
        // non-null.
        if(index == 0 || !messages[index-1].equals(msg)){
            messages[index] = msg;
        }
    }
}
