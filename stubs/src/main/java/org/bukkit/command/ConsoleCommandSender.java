/*
 * Stand-in for the Bukkit API (not the real server): the console sender, which has every
 * permission. What it is sent prints on standard output and is kept in received.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void sendMessage(String message) {
		received.add(message);
		System.out.println(message);
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String m : messages)
			sendMessage(m);
	}

	@Override
	public boolean hasPermission(String permission) { return true; }

	@Override
	public String getName() { return "CONSOLE"; }
}
