/*
 * Base for scheduled actions: each carries a finished flag and a CronTimeManager that supplies the
 * next execution time. Actions round-trip through plain maps for storage.
 */
package fr.seltezo.androidremotebukkit;

import java.util.HashMap;
import java.util.Map;

/*
 * An single action to execute with cron system
 */
public abstract class CronAction {

    public boolean finished; //true if the action is finished and can be destroyed
    public CronTimeManager timeManager;

    public abstract void run();

    public long getNextExecuteTime(){
        return timeManager.getNextExecuteTime();
    }

    public void readFromMap(Map map){
        finished = (Boolean) map.get("finished");
    }

    public Map writeToMap(){
        Map map = new HashMap();
        map.put("finished", finished);
        map.put("timeManager", timeManager.writeToMap());
        return map;
    }

    /**
     * Only type "command" maps to a subclass. The subclass reads its own fields before the time
     * manager is built from the nested "timeManager" map.
     */
    public static CronAction fromMap(Map map){
        CronAction action = null;
        switch((String) map.get("type")){
        case "command":
            action = new CommandCronAction();
            break;

        }

        action.readFromMap(map);
        action.timeManager = CronTimeManager.fromMap((Map) map.get("timeManager"));

        return action;
    }
}
