/*
 * Persists one row of online-time samples for a reference date in table bs_online_time. The
 * samples live in a colon-separated text column. getList parses that column, saveList rebuilds it,
 * and addOnlineTime chains the two, so each append re-parses and rewrites the whole string.
 * toValue reports the integer mean of the samples.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bs_online_time")
public class DBOnlineTimeLog implements DBStatSchema1 {

	@Id
	private int id;

	@NotNull
	private Date dateRef;

	/**
	 * Samples are joined by ':', for example "3:4", whose toValue is 7 / 2 = 3 because integer
	 * division drops the remainder.
	 */
	@Column(columnDefinition = "TEXT")
	private String listStorage = "";

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public Date getDateRef() {
		return dateRef;
	}

	@Override
	public void setDateRef(Date date) {
		this.dateRef = date;
	}

	public String getListStorage() {
		return listStorage;
	}

	public void setListStorage(String listStorage) {
		this.listStorage = listStorage;
	}

	@Override
	public int toValue() {
		int total = 0;
		List<Integer> list = this.getList();
		for (int dat : list) {
			total += dat;
		}
		// A row with no sample yet counts as 0.
		return list.isEmpty() ? 0 : total / list.size();
	}

	public void saveList(List<Integer> list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			s += list.get(i);
			if (i != list.size() - 1) s += ":";
		}
		this.setListStorage(s);
	}

	public List<Integer> getList() {
		String[] datas = listStorage.split(":");
		List<Integer> list = new ArrayList<>();
		for (String dat : datas) {
			// An empty column splits into one empty token, and parsing it fails here, so a new row
			// yields an empty list. Any other token that does not parse is skipped the same way.
			try {
				list.add(Integer.parseInt(dat));
			} catch (Exception e) {
				if (Main.debug) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public void addOnlineTime(int time) {
		List<Integer> list = this.getList();
		list.add(time);
		this.saveList(list);
	}
}
