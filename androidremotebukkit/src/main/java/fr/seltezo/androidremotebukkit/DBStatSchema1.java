/*
 * Common contract by which each stat row exposes its id, reference date and one integer value.
 */
package fr.seltezo.androidremotebukkit;

import java.util.Date;

public interface DBStatSchema1 {

	public void setId(int id);
	public int getId();
	public Date getDateRef();
	public void setDateRef(Date date);
	public int toValue();
}
