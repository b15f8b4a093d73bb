/*
 * Counts one broken block of the given id into an hourly row: the row for that block newer than
 * the cutoff is incremented and updated, otherwise a new row dated at the start of the current
 * hour is incremented and saved.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

public class StatsBlockBroken implements Runnable {

	public int blockID;
	
	public StatsBlockBroken(int blockID) {
		this.blockID = blockID;
	}

	@Override
	public void run() {
		EbeanServer db = Main.instance.getDatabase();
		
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back
		
		DBBrokenBLockLog log = db.find(DBBrokenBLockLog.class)
				.where().gt("dateRef", date).eq("block", blockID).findUnique();

		if(log == null) {
			log = new DBBrokenBLockLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			log.setDateRef(ref);
			log.setBlock(blockID);
			log.increment();
			db.save(log);
		} 
		else {
			log.increment();
			db.update(log);
		}	
	}

}
