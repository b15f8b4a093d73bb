/*
 * Wraps one Android client session: the constructor links an Emission and Reception back to this
 * profile and reuses the Emission's socket, while packets and permission checks are delegated by
 * username.
 */
package fr.seltezo.androidremotebukkit;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class AndroidProfil implements IPacketHandler{
	public static Map<String, AndroidProfil> profils = new HashMap<String, AndroidProfil>();
	public Socket socket;
	public String username;
	public Emission emission;
	public Reception reception;
	
	/**
	 * HashMap put replaces any profile already registered under the same username.
	 */
	public static void register(AndroidProfil p){
		profils.put(p.username, p);
	}
	
	public AndroidProfil(String username,Emission emission,Reception reception){
		this.username=username;
		this.emission=emission;
		this.reception=reception;
		// The socket is read from the Emission, so the Emission must already hold it.
		this.socket=emission.socket;
		this.emission.client=this;
		this.reception.client=this;
	}
	
	@Override
	public void sendPacket(Packet p) {
		this.emission.sendPacket(p);
	}

	@Override
	public String getDisplayName() {
		return this.username;
	}

	@Override
	public boolean hasPermission(String permission) {
		return Main.permissionManager.hasPermission(this.username,permission);
	}

}
