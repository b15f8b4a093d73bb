/*
 * Records four player-count snapshots per hour, each in its own log table: known offline players,
 * banned players, whitelisted players and operators. For each table, the row newer than the cutoff
 * is overwritten with the current count and updated, or else a new row dated at the hour's start
 * is saved. Each hourly row therefore holds the last snapshot taken in that hour, which Statistic
 * averages for daily and monthly views.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.Date;

import org.bukkit.Bukkit;

public class StatsPlayerSaveRunnable implements Runnable {

	public StatsPlayerSaveRunnable() {}

	@Override
	public void run() {
		if(Main.debug) System.out.println("Update stats : SavePlayers");
		
		EbeanServer db = Main.instance.getDatabase();
		
		// One cutoff serves all four lookups, so every table is matched against the same moment.
		Date date = new Date();
		date.setTime(date.getTime() - (3600030)); // one hour and 30 ms back
		
		DBRegistredPlayersLog registeredLog = db.find(DBRegistredPlayersLog.class)
				.where().gt("dateRef", date).findUnique();

		if(registeredLog == null) {
			registeredLog = new DBRegistredPlayersLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			registeredLog.setDateRef(ref);
			// Bukkit.getOfflinePlayers() lists every player the server has data for, used here as
			// the registered count.
			registeredLog.setNbPlayers(Bukkit.getOfflinePlayers().length);
			db.save(registeredLog);
		} 
		else {
			registeredLog.setNbPlayers(Bukkit.getOfflinePlayers().length);
			db.update(registeredLog);
		}	
		
		DBBannedPlayersLog bannedLog = db.find(DBBannedPlayersLog.class)
				.where().gt("dateRef", date).findUnique();

		if(bannedLog == null) {
			bannedLog = new DBBannedPlayersLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			bannedLog.setDateRef(ref);
			bannedLog.setNbPlayers(Bukkit.getBannedPlayers().size());
			db.save(bannedLog);
		} 
		else {
			bannedLog.setNbPlayers(Bukkit.getBannedPlayers().size());
			db.update(bannedLog);
		}	
		
		DBWhitelistedPlayersLog whitelistedLog = db.find(DBWhitelistedPlayersLog.class)
				.where().gt("dateRef", date).findUnique();

		if(whitelistedLog == null) {
			whitelistedLog = new DBWhitelistedPlayersLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			whitelistedLog.setDateRef(ref);
			whitelistedLog.setNbPlayers(Bukkit.getWhitelistedPlayers().size());
			db.save(whitelistedLog);
		} 
		else {
			whitelistedLog.setNbPlayers(Bukkit.getWhitelistedPlayers().size());
			db.update(whitelistedLog);
		}
		
		DBOpPlayersLog opLog = db.find(DBOpPlayersLog.class)
				.where().gt("dateRef", date).findUnique();

		if(opLog == null) {
			opLog = new DBOpPlayersLog();
			Date ref = new Date();
			ref.setMinutes(0);
			ref.setSeconds(0);
			opLog.setDateRef(ref);
			opLog.setNbPlayers(Bukkit.getOperators().size());
			db.save(opLog);
		} 
		else {
			opLog.setNbPlayers(Bukkit.getOperators().size());
			db.update(opLog);
		}
	}
}
