/*
 * Ebean entity for table bs_monster_kill, counting monsters killed against a reference date.
 * increment adds one through the setter, and toValue returns the count for the DBStatSchema1
 * interface.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="bs_monster_kill")
public class DBMonsterKilledLog implements DBStatSchema1 {

    @Id
    private int id;
    @NotNull
    private Date dateRef;

    private int nbMonstersKilled;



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

    public int getNbMonstersKilled() {
        return nbMonstersKilled;
    }

    public void setNbMonstersKilled(int nbmonstersKilled) {
        this.nbMonstersKilled = nbmonstersKilled;
    }

    @Override
    public int toValue() {
        return nbMonstersKilled;
    }

    public void increment(){
        setNbMonstersKilled(getNbMonstersKilled() + 1);
    }
}
