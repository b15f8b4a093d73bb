/*
 * Persists one player-count sample per reference date in table bs_whitelisted_players, and toValue
 * reports the stored count unchanged.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bs_whitelisted_players")
public class DBWhitelistedPlayersLog implements DBStatSchema1 {

	@Id
	private int id;
	
	@NotNull
	private Date dateRef;
	
	/**
	 * Being a primitive, this count holds 0 until setNbPlayers is called, whatever the annotation
	 * says.
	 */
	@NotNull
	private int nbPlayers;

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

	public int getNbPlayers() {
		return nbPlayers;
	}
	
	public void setNbPlayers(int nbPlayers) {
		this.nbPlayers = nbPlayers;
	}

	@Override
	public int toValue() {
		return nbPlayers;
	}
}
