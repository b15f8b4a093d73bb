/*
 * Samples used heap memory into an hourly DBRamUsedLog row, passing it to addRamCheck on the row
 * newer than the cutoff or on a new row dated at the start of the current hour.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

public class StatsRamSaveRunnable implements Runnable {

	public StatsRamSaveRunnable() {}

	@Override
	public void run() {
		if(Main.debug) System.out.println("Update stats : SaveRam");
		
		EbeanServer db = Main.instance.getDatabase();
		
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back
		
		DBRamUsedLog log = db.find(DBRamUsedLog.class)
				.where().gt("dateRef", date).findUnique();

		if(log == null) {
			log = new DBRamUsedLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			log.setDateRef(ref);
			
			// Used heap is totalMemory minus freeMemory; two divisions by 1024 turn bytes into
			// whole MiB, e.g. 536870912 bytes gives 512.
			long ram = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			log.addRamCheck((int)(ram / 1024 / 1024));
			db.save(log);
		} 
		else {
			long ram = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			log.addRamCheck((int)(ram / 1024 / 1024));
			db.update(log);
		}
	}
}
