/*
 * Sink for outgoing packets that also reports the sender's display name and permissions.
 */
package fr.seltezo.androidremotebukkit;

public interface IPacketHandler {

	public void sendPacket(Packet packet);
	
	public String getDisplayName();
	
	public boolean hasPermission(String perm);
	
}
