package fr.seltezo.androidremotebukkit;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/*
 * An command cron action
 */
public class CommandCronAction extends CronAction{

    public String command;
    public String runAs; // The name of the sender who execute the task

    @Override
    public void run() {
        // As the online player named runAs, else as the console.
        CommandSender sender = runAs != null ? Bukkit.getPlayer(runAs) : null;
        Bukkit.dispatchCommand(sender != null ? sender : Bukkit.getConsoleSender(), command);
    }

    @Override
    public void readFromMap(Map map) {
        super.readFromMap(map);
        command = (String) map.get("command");
        // runAs is stored under "sender" and written only when non-null, so a missing key reads
        // back as null.
        runAs = ((String) map.get("sender"));
    }

    @Override
    public Map writeToMap() {
        Map map = super.writeToMap();
        map.put("type", "command");
        map.put("command", command);
        if(runAs != null){
            map.put("sender", runAs);
        }
        return map;
    }



}
