/*
 * Builds chart data from hourly statistic rows in the plugin's Ebean database. getStats maps a
 * type code to its log table. createStatsSchema1 first lays out zero-valued, labelled buckets in
 * time order for the chosen scale. It then queries each bucket's time window and writes the
 * combined value into the bucket that findStatEntryByLabel finds by exact label text. The result
 * bundles type, scale and entries in a StatisticContainer.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.EbeanServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Statistic {
	
	/**
	 * Type codes pick the log table to read, and for daily and monthly buckets they also pick how
	 * rows combine (maximum, sum or average); any other code makes getStats return null.
	 */
	public static final int TYPE_MAX_ONLINE_PLAYERS = 0;
	public static final int TYPE_REGISTERED_PLAYERS = 1;
	public static final int TYPE_BANNED_PLAYER = 2;
	public static final int TYPE_WHITELISTED_PLAYER = 3;
	public static final int TYPE_OP_PLAYER = 4;
	public static final int TYPE_RAM_USED = 5;
	public static final int TYPE_CHAT_SEND = 6;
	public static final int TYPE_PLAYER_DEATH = 7;
	public static final int TYPE_MOBS_DEATH = 8;

	/**
	 * Scale codes: 24 hourly buckets, the last 7 days, each day of the current month so far, or
	 * the last 12 months; any other code leaves the entry list empty.
	 */
	public static final int SCALE_24_HOURS = 0;
	public static final int SCALE_WEEK = 1;
	public static final int SCALE_MONTH = 2;
	public static final int SCALE_YEAR = 3;
	
	public static StatisticContainer getStats(int type, int scalePeriode) {
		return createOnlyStats(type, scalePeriode);
	}

	private static StatisticContainer createOnlyStats(int type, int scalePeriode) {
		if(type == TYPE_MAX_ONLINE_PLAYERS) {
			return createStatsSchema1(type, scalePeriode, DBMaxConnectedLog.class);
		}
		else if(type == TYPE_REGISTERED_PLAYERS) {
			return createStatsSchema1(type, scalePeriode, DBRegistredPlayersLog.class);
		}
		else if(type == TYPE_BANNED_PLAYER) {
			return createStatsSchema1(type, scalePeriode, DBBannedPlayersLog.class);
		}
		else if(type == TYPE_WHITELISTED_PLAYER) {
			return createStatsSchema1(type, scalePeriode, DBWhitelistedPlayersLog.class);
		}
		else if(type == TYPE_OP_PLAYER) {
			return createStatsSchema1(type, scalePeriode, DBOpPlayersLog.class);
		}
		else if(type == TYPE_RAM_USED) {
			return createStatsSchema1(type, scalePeriode, DBRamUsedLog.class);
		}
		else if(type == TYPE_CHAT_SEND) {
			return createStatsSchema1(type, scalePeriode, DBChatSendLog.class);
		}
		else if(type == TYPE_PLAYER_DEATH) {
			return createStatsSchema1(type, scalePeriode, DBPlayerKilledLog.class);
		}
		else if(type == TYPE_MOBS_DEATH) {
			return createStatsSchema1(type, scalePeriode, DBMonsterKilledLog.class);
		}
		return null;
	}

	/**
	 * Rows of dbClass are cast to DBStatSchema1 and filtered on their dateRef property, so only
	 * such classes may be passed; type is checked again inside to choose how rows in one bucket
	 * combine.
	 */
	private static StatisticContainer createStatsSchema1(int type, int scalePeriode, Class dbClass) {
		//==[DEFAULT STATS ENTRYS
		List<StatisticEntry> entries = new ArrayList<StatisticEntry>();
		EbeanServer db = Main.instance.getDatabase();
		if(scalePeriode == SCALE_24_HOURS) {
			Date date = new Date();
			// Cutoff is 23 hours back, where 3600000 ms is one hour.
			date.setTime(date.getTime() - (3600000 * 23));
			List dbLogs = db.find(dbClass).where().gt("dateRef", date).findList();
			
			// One bucket per hour from 23 hours ago to now, oldest first; at 14:30 the labels run
			// 15h, 16h, … 23h, 0h, … 14h, so each hour of the day appears once.
			for(int i = 23; i >= 0; i--) {
				date = new Date();
				date.setTime(date.getTime() - (3600000 * i));
				entries.add(new StatisticEntry(date.getHours() + "h", 0));
			}
			
			// Each row overwrites its hour's bucket; since the list is walked from the end, when
			// two rows share an hour label the one earlier in the list is written last and kept.
			for(int i = dbLogs.size() - 1; i >= 0; i--) {
				DBStatSchema1 log = (DBStatSchema1)dbLogs.get(i);
				
				StatisticEntry entry = findStatEntryByLabel(log.getDateRef().getHours() + "h", entries);
				entry.value = log.toValue();
			}
		}
		else if(scalePeriode == SCALE_WEEK) {
			for(int i = 6; i >= 0; i--) {
				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				date.setTime(date.getTime() - (86400000 * i));
				
				String label = "";
				switch(date.getDay()) {
				case 0: label = "Sunday"; break;
				case 1: label = "Monday"; break;
				case 2: label = "Tuesday"; break;
				case 3: label = "Wednesday"; break;
				case 4: label = "Thursday"; break;
				case 5: label = "Friday"; break;
				default: label = "Saturday"; break;
				}
				
				entries.add(new StatisticEntry(label, 0));
			}
			
			// i counts days back from today; infTo uses i-1, one day later, so for i = 0 the
			// window runs from today's start to tomorrow's.
			for(int i = 0; i < 7; i++) {
				Date supTo = new Date();
				supTo.setHours(0);
				supTo.setMinutes(0);
				supTo.setTime(supTo.getTime() - (86400000 * i));
				Date infTo = new Date();
				infTo.setHours(0);
				infTo.setMinutes(0);
				infTo.setTime(infTo.getTime() - (86400000 * (i-1)));
				
				// Both bounds are strict, so a row dated exactly at either bound is left out.
				List list = db.find(dbClass).where().gt("dateRef", supTo).lt("dateRef", infTo).findList();
				
				int value = 0;
				
				// Peak online count: the bucket keeps the largest value, or 0 when the window is
				// empty.
				if(type == TYPE_MAX_ONLINE_PLAYERS) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						
						if(value < element.toValue()) {
							value = element.toValue();
						}
					}
				}
				else if(type == TYPE_CHAT_SEND || type == TYPE_PLAYER_DEATH || type == TYPE_MOBS_DEATH) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
				}
				else {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
					// Snapshot values are averaged with integer division, e.g. 3, 4 and 4 give 11
					// / 3 = 3; an empty window keeps 0 and skips dividing by zero.
					if(list.size() != 0) value = value / list.size();
				}
				
				String label = "";
				switch(supTo.getDay()) {
				case 0: label = "Sunday"; break;
				case 1: label = "Monday"; break;
				case 2: label = "Tuesday"; break;
				case 3: label = "Wednesday"; break;
				case 4: label = "Thursday"; break;
				case 5: label = "Friday"; break;
				default: label = "Saturday"; break;
				}
				StatisticEntry e = findStatEntryByLabel(label, entries);
				e.value = value;
			}
		}
		else if(scalePeriode == SCALE_MONTH) {
			// Day of the month, 1 to 31: on the 5th, five buckets cover day 1 through today.
			int daySpend = new Date().getDate();
			for(int i = daySpend - 1; i >= 0; i--) {
				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				// Offsets are long because as an int, 86400000 * 25 = 2160000000 would exceed
				// Integer.MAX_VALUE in longer months.
				date.setTime(date.getTime() - (86400000L * i));

				// Label is day/month/year; getMonth() is 0-based and getYear() counts from 1900,
				// hence the +1 and +1900.
				entries.add(new StatisticEntry(date.getDate() + "/" + (date.getMonth() + 1) + "/" + (date.getYear() + 1900), 0));
			}
			
			for(int i = 0; i < daySpend; i++) {
				Date supTo = new Date();
				supTo.setHours(0);
				supTo.setMinutes(0);
				supTo.setTime(supTo.getTime() - (86400000L * i));
				Date infTo = new Date();
				infTo.setHours(0);
				infTo.setMinutes(0);
				infTo.setTime(infTo.getTime() - (86400000L * (i-1)));

				List list = db.find(dbClass).where().gt("dateRef", supTo).lt("dateRef", infTo).findList();
				
				int value = 0;
				if(type == TYPE_MAX_ONLINE_PLAYERS) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						
						if(value < element.toValue()) {
							value = element.toValue();
						}
					}
				}
				else if(type == TYPE_CHAT_SEND || type == TYPE_PLAYER_DEATH || type == TYPE_MOBS_DEATH) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
				}
				else {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
					if(list.size() != 0) value = value / list.size();
				}
				
				StatisticEntry e = findStatEntryByLabel(supTo.getDate() + "/" + (supTo.getMonth() + 1) + "/" + (supTo.getYear()+1900), entries);
				e.value = value;
			}
		}
		else if(scalePeriode == SCALE_YEAR) {
			int monthSpend = new Date().getMonth();
			for(int i = 11; i >= 0; i--) {
				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				// The day is set to 1 before the month changes, so a day such as 31 cannot spill
				// into the following month.
				date.setDate(1);
				// Offsets beyond monthSpend fall in the previous year: with monthSpend = 3
				// (April), i = 11 gives month 12 - 8 = 4 (May) last year, i = 4 gives 11
				// (December), and i = 3 down to 0 give January to April.
				if(i > monthSpend) {
					date.setYear(date.getYear() - 1);
					date.setMonth(12 - (i - monthSpend));
				} else {
					date.setMonth(monthSpend - i);
				}

				entries.add(new StatisticEntry((date.getMonth() + 1) + "/" + (date.getYear() + 1900), 0));
			}
			
			for(int i = 11; i >= 0; i--) {
				Date supTo = new Date();
				supTo.setHours(0);
				supTo.setMinutes(0);
				supTo.setDate(1);
				if(i > monthSpend) {
					supTo.setYear(supTo.getYear() - 1);
					supTo.setMonth(12 - (i - monthSpend));
				} else {
					supTo.setMonth(monthSpend - i);
				}
				Date infTo = new Date();
				infTo.setHours(0);
				infTo.setMinutes(0);
				infTo.setDate(1);
				// infTo is the first day of the month after supTo; for i = 0 in December,
				// setMonth(12) rolls over to January of the next year.
				if((i-1) > monthSpend) {
					infTo.setYear(infTo.getYear() - 1);
					infTo.setMonth(12 - ((i-1) - monthSpend));
				} else {
					infTo.setMonth(monthSpend - (i-1));
				}
				List list = db.find(dbClass).where().gt("dateRef", supTo).lt("dateRef", infTo).findList();
				
				int value = 0;
				if(type == TYPE_MAX_ONLINE_PLAYERS) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						
						if(value < element.toValue()) {
							value = element.toValue();
						}
					}
				}
				else if(type == TYPE_CHAT_SEND || type == TYPE_PLAYER_DEATH || type == TYPE_MOBS_DEATH) {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
				}
				else {
					for(Object obj : list) {
						DBStatSchema1 element = (DBStatSchema1)obj;
						value += element.toValue();
					}
					if(list.size() != 0) value = value / list.size();
				}
				
				StatisticEntry e = findStatEntryByLabel((supTo.getMonth() + 1) + "/" + (supTo.getYear() + 1900), entries);
				e.value = value;
			}
		}
		
		return new StatisticContainer(type, scalePeriode, entries);
	}
	
	public static StatisticEntry findStatEntryByLabel(int label, List<StatisticEntry> entries) {
		return findStatEntryByLabel(label + "", entries);
	}

	/**
	 * Linear search for the first entry whose label equals the text exactly, returning null when
	 * none does; the callers above set value on the result directly, so their labels must match
	 * buckets already built.
	 */
	public static StatisticEntry findStatEntryByLabel(String label, List<StatisticEntry> entries) {
		for(StatisticEntry e : entries) {
			if(e.label.equals(label)) return e;
		}
		return null;
	}
}
