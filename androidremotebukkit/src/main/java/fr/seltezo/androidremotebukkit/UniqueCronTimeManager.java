/*
 * A one-shot schedule: the next run is always the stored time, which is kept in a map under "time"
 * alongside mode "atTime".
 */
package fr.seltezo.androidremotebukkit;

import java.util.HashMap;
import java.util.Map;

public class UniqueCronTimeManager extends CronTimeManager {

	public long time;

	@Override
	public long getNextExecuteTime() {
		return time;
	}

	@Override
	public void readFromMap(Map map) {
		time = (long) map.get("time");
	}

	@Override
	public Map writeToMap() {
		Map map = new HashMap();
		map.put("mode", "atTime");
		map.put("time", time);
		return map;
	}
}
