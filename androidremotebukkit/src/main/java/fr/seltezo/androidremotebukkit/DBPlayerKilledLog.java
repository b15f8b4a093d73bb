/*
 * Persists a kill counter per reference date in table bs_player_kill. Callers bump it with
 * increment, and toValue returns the running count.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bs_player_kill")
public class DBPlayerKilledLog implements DBStatSchema1 {

	@Id
	private int id;
	
	@NotNull
	private Date dateRef;
	
	private int nbPlayersKilled;

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public Date getDateRef() {
		return this.dateRef;
	}

	@Override
	public void setDateRef(Date date) {
		this.dateRef = date;
	}

	public int getNbPlayersKilled() {
		return nbPlayersKilled;
	}

	public void setNbPlayersKilled(int nbPlayersKilled) {
		this.nbPlayersKilled = nbPlayersKilled;
	}

	@Override
	public int toValue() {
		return nbPlayersKilled;
	}
	
	/**
	 * Adds one through the getter and setter, so a fresh row goes from 0 to 1. It only changes the
	 * field in memory and does not save the row.
	 */
	public void increment() {
		this.setNbPlayersKilled(this.getNbPlayersKilled() + 1);
	}
}
