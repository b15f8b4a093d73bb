package fr.seltezo.androidremotebukkit;

import java.util.Map;

/*
 * An command cron action
 */
public class CommandCronAction extends CronAction{

    public String command;
    public String runAs; // The name of the sender who execute the task

    @Override
    public void run() {
    }

    @Override
    public void readFromMap(Map map) {
        command = (String) map.get("command");
        // runAs is stored under "sender" and written only when non-null, so a missing key reads
        // back as null.
        runAs = ((String) map.get("sender"));
    }

    @Override
    public Map writeToMap() {
        Map map = super.writeToMap();
        map.put("command", command);
        if(runAs != null){
            map.put("sender", runAs);
        }
        return map;
    }



}
