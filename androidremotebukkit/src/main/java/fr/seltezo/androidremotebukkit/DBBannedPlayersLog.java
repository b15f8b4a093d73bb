/*
 * Ebean entity for table bs_banned_players: each row pairs a reference date with a player count.
 * toValue exposes that count for the DBStatSchema1 interface, along with the id and date
 * accessors.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="bs_banned_players")
public class DBBannedPlayersLog implements DBStatSchema1 {


    /**
     * Primary key, read and written through setId and getId.
     */
    @Id
    private int id;
    @NotNull
    private Date dateRef;

    @NotNull
    private int nbPlayers;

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
        dateRef = date;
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
