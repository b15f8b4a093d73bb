/*
 * Stores hourly counts of broken blocks through Ebean. It is one of the entity classes that
 * Main.getDatabaseClasses lists for setupDatabase to probe.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Ebean entity in bs_broken_block: one row per hour and block id, counting the blocks broken.
 */
@Entity
@Table(name = "bs_broken_block")
public class DBBrokenBLockLog implements DBStatSchema1{

    @Id
    private int id;
    @NotNull
    private Date dateRef;

    /**
     * Numeric block type id, as onBlockBreak reads it with getTypeId.
     */
    private int block;

    private int nbBlocks;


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

    @Override
    public int toValue() {
       // The value exposed through DBStatSchema1 is the count, not the block id.
       return nbBlocks;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getNbBlocks() {
        return nbBlocks;
    }

    public void setNbBlocks(int nbBlocks) {
        this.nbBlocks = nbBlocks;
    }

    /**
     * Adds one broken block to this row's count.
     */
    public void increment(){
        // A new row's count starts at the int default 0, so one increment gives 1.
        setNbBlocks(getNbBlocks() + 1);
    }

}
