/*
 * Stores hourly counts of placed blocks through Ebean and matches the broken-block entity, except
 * that the id column is named blockId. Main.getDatabaseClasses lists it second to last for
 * setupDatabase.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Ebean entity in bs_placed_block: one row per hour and block id, counting the blocks placed.
 */
@Entity
@Table(name = "bs_placed_block")
public class DBPlacedBLockLog implements DBStatSchema1{

    @Id
    private int id;
    @NotNull
    private Date dateRef;

    /**
     * Numeric block type id, taken from onBlockPlaced through getTypeId.
     */
    private int blockId;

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
       // toValue returns the count, which is the value DBStatSchema1 callers read as the
       // statistic.
       return nbBlocks;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getNbBlocks() {
        return nbBlocks;
    }

    public void setNbBlocks(int nbBlocks) {
        this.nbBlocks = nbBlocks;
    }

    /**
     * Adds one placed block to this row's count.
     */
    public void increment(){
        // A fresh row's count starts from the int default 0, so the first placed block makes it 1.
        setNbBlocks(getNbBlocks() + 1);
    }

}
