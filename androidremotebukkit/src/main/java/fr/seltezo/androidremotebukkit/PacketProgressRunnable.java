/*
 * A scheduled task that goes through every profile's queue of received packets and handles each
 * one in arrival order.
 */
package fr.seltezo.androidremotebukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public class PacketProgressRunnable extends BukkitRunnable {

	@Override
	public void run() {
		List<AndroidProfil> profils = AndroidProfil.profils;
		
		for(AndroidProfil profil : profils){
			
			// Holds the queue's lock for the whole pass, so any code that locks the same list sees
			// handling and removal as one step.
			synchronized(profil.reception.retrievedPacket){
				for(int i = 0;i<profil.reception.retrievedPacket.size();i++){
					Packet packet = profil.reception.retrievedPacket.get(i);
					try{
						packet.progress(profil);
					}catch(Exception e){
						if(Main.debug)
							e.printStackTrace();
					}
					profil.reception.retrievedPacket.remove(i);
					// the next packet has shifted into the removed slot
					i--;
				}
			}
		}
	}
	
}
