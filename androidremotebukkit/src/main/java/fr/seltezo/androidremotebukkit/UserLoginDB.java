/*
 * Keeps a map from username to password, filled from user_data.bin in Main.confDir when
 * constructed and written back by save(), and uses it to decide whether a login may connect.
 * Passwords are stored as given and hashed with Main.hashPass only when compared.
 */
package fr.seltezo.androidremotebukkit;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class UserLoginDB {

	// Key : Username, Value : Not crypted password
	public Map<String, String> usersData = new HashMap<String, String>();

	public UserLoginDB() {
		load();
	}

	private void load() {
		File userData = new File(Main.confDir + "user_data.bin");
		// When the file is missing, an empty one is created and the map starts empty.
		if (!userData.exists()) {
			try {
				userData.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Reads user/password pairs until the end of the file is reached
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(userData))) {
				// The loop ends only by exception: EOFException is the normal end, and any pairs
				// read before a failure stay in the map.
				while (true) {
					String user = (String) ois.readObject();
					String pass = (String) ois.readObject();
					usersData.put(user, pass);
				}
			} catch (EOFException e1) {
			} catch (Exception e) {
				if (Main.debug)
					e.printStackTrace();
			}
		}
	}

	public void save() {
		File userData = new File(Main.confDir + "user_data.bin");
		// Overwrites the whole file with alternating key and value objects, in the order load
		// reads them back.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(userData))) {
			for (Entry<String, String> val : usersData.entrySet()) {
				oos.writeObject(val.getKey());
				oos.writeObject(val.getValue());
			}
		} catch (IOException e) {
			if (Main.debug)
				e.printStackTrace();
		}
	}

	public List<String> getAllPlayers() {
		List<String> list = new ArrayList<>();
		// Names come out in HashMap order, which is not fixed.
		for (Entry<String, String> val : usersData.entrySet())
			list.add(val.getKey());
		return list;
	}

	public void setNotCryptedPass(String user, String pass) {
		// Replaces any earlier password; the change reaches disk only after save().
		usersData.put(user, pass);
	}

	/**
	 * Returns null when the login is allowed, otherwise a message, checking the permission first,
	 * then that a password is stored, then a case-insensitive match of its hash.
	 */
	public String canConnect(String username, String hashpass) {
		if (!Main.permissionManager.hasPermission(username, "bs.external.login"))
			return Language.translate("missing_perm", "bs.external.login");
		if (!usersData.containsKey(username))
			return Language.translate("no_password_set", username);
		if (!Main.hashPass(usersData.get(username)).equalsIgnoreCase(hashpass)) {
			if (Main.debug) {
				System.out.println("Packet Hash : " + hashpass);
				System.out.println("Local Hash : " + Main.hashPass(usersData.get(username)));
			}
			return "Invalide Password";
		}

		return null;
	}

}
