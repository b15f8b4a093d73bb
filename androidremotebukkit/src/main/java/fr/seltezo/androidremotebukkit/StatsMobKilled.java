/*
 * Counts one mob kill into an hourly row: a row newer than the cutoff is incremented and updated,
 * otherwise a new row dated at the start of the current hour is incremented and saved.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

public class StatsMobKilled implements Runnable {

	@Override
	public void run() {
		EbeanServer db = Main.instance.getDatabase();
		
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back
		
		DBMonsterKilledLog log = db.find(DBMonsterKilledLog.class)
				.where().gt("dateRef", date).findUnique();

		if(log == null) {
			log = new DBMonsterKilledLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			log.setDateRef(ref);
			log.increment();
			db.save(log);
		} 
		else {
			log.increment();
			db.update(log);
		}	
	}
	
}
