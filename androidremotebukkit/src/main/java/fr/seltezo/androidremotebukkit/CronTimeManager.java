package fr.seltezo.androidremotebukkit;

import java.util.Map;

/*
 * A object for establish the time laps for execute CronAction object
 */
public abstract class CronTimeManager {

    public abstract long getNextExecuteTime();

    public abstract void readFromMap(Map map);

    public abstract Map writeToMap();

    /**
     * Only mode "atTime" is recognised. Other modes leave time null and fail at readFromMap.
     */
    public static CronTimeManager fromMap(Map map){
        CronTimeManager time = null;
        switch((String)map.get("mode")){
        case "atTime":
            time = new UniqueCronTimeManager();
            break;

        }

        time.readFromMap(map);

        return time;
    }
}
