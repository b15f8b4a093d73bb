/*
 * Tracks the peak online-player count per hour: a new row dated at the start of the current hour
 * takes the current count, and an existing row newer than the cutoff is only updated when the
 * current count is higher, so it holds the hour's maximum.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

import org.bukkit.Bukkit;

public class StatsPlayerConnectedOnLogin implements Runnable {
	
	@Override
	public void run() {
		EbeanServer db = Main.instance.getDatabase();
		
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back

		DBMaxConnectedLog log = db.find(DBMaxConnectedLog.class)
				.where().gt("dateRef", date).findUnique();
		
		if(log == null) {
			log = new DBMaxConnectedLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			log.setDateRef(ref);
			log.setNbPlayers(Bukkit.getOnlinePlayers().length);
			db.save(log);
		} 
		else {
			if(log.getNbPlayers() < Bukkit.getOnlinePlayers().length) {
				log.setNbPlayers(Bukkit.getOnlinePlayers().length);
				db.update(log);
			}
		}
	}
	
}
