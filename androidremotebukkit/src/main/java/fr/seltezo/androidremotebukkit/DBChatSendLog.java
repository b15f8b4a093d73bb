/*
 * Ebean entity for table bs_chat_send, storing a message count against a reference date. increment
 * adds one to the count and toValue returns it.
 */
package fr.seltezo.androidremotebukkit;

import com.avaje.ebean.validation.NotNull;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bs_chat_send")
public class DBChatSendLog implements DBStatSchema1{

    @Id
    private int id;
    @NotNull
    private Date dateRef;

    private int nbMessages;


    /**
     * Leaves nbMessages at 0, so a fresh row counts from zero before increment is called.
     */
    public DBChatSendLog(){

    }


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
       return nbMessages;
    }


    public int getNbMessages() {
        return nbMessages;
    }

    public void setNbMessages(int nbMessages) {
        this.nbMessages = nbMessages;
    }


    public void increment(){
        setNbMessages(getNbMessages() + 1);
    }

}
