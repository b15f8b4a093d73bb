/*
 * Handles alias remove: with exactly one argument it removes that alias from Main.alias, saves
 * config and aliases on two background threads, and confirms. Any other argument count prints the
 * help line.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandAliasRemove implements CommandExec {


    @Override
    public String getCommand() {
        return "remove";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args) {
        if(args.length == 1){
            // A name that is not present still goes through both saves and gets the removed
            // confirmation.
            Main.alias.remove(args[0]);
            new Thread(){
                public void run(){
                    Main.instance.saveConfig();
                }
            }.start();

            sender.sendMessage(Language.translate("alias_removed"));
            new Thread(){
                public void run(){
                    Main.saveAlias();
                }
            }.start();
        } else {
            sender.sendMessage(getHelp());
        }
    }

    @Override
    public String[] getHelp() {
        return new String[]{Language.translate("alias_remove_1")};
    }

    @Override
    public String getPermission() {
        return "bs.alias.remove";
    }

}
