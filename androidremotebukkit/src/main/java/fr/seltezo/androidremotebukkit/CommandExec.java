/*
 * Defines a contract for command handlers: a command name, an execution method taking Bukkit
 * command arguments, help lines, and a permission.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface CommandExec {

	public String getCommand();
	public void run(CommandSender sender, Command cmd,String label, String[] args);
	public String[] getHelp();
	public String getPermission();
	
}
