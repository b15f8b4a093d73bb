/*
 * Counts one placed block of the given id into an hourly row: the row for that blockId newer than
 * the cutoff is incremented and updated, otherwise a new row dated at the start of the current
 * hour is incremented and saved.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

public class StatsBlockPlaced implements Runnable {

	public int blockID;
	
	public StatsBlockPlaced(int blockID) {
		this.blockID = blockID;
	}

	@Override
	public void run() {
		EbeanServer db = Main.instance.getDatabase();
		
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back
		
		DBPlacedBLockLog log = db.find(DBPlacedBLockLog.class)
				.where().gt("dateRef", date).eq("blockId", blockID).findUnique();

		if(log == null) {
			log = new DBPlacedBLockLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			log.setDateRef(ref);
			log.setBlockId(blockID);
			log.increment();
			db.save(log);
		} 
		else {
			log.increment();
			db.update(log);
		}	
	}

}
