/*
 * Lists aliases: sends the number of aliases, then one "name => value" line per entry in
 * Main.alias iteration order.
 */
package fr.seltezo.androidremotebukkit;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandAliasList implements CommandExec {


    @Override
    public String getCommand() {
        return "list";
    }

    /**
     * Ignores any arguments; the full list is always sent.
     */
    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args) {
        sender.sendMessage(Main.alias.size() + " alias");
        for(Map.Entry<String, String> entry : Main.alias.entrySet()){
            sender.sendMessage(entry.getKey() + " => "+entry.getValue());
        }
    }

    @Override
    public String[] getHelp() {
        return new String[]{Language.translate("alias_list_1")};
    }

    @Override
    public String getPermission() {
        return "bs.alias.list";
    }

}
