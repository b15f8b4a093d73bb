/*
 * Implements the version subcommand of /bs. Its constructor registers it in Main.commands, and
 * Main.onCommand reaches it after the bs.version permission check.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandVersion implements CommandExec {

    public CommandVersion(){
        // Registration happens as a side effect of construction, so onEnable only has to create
        // the object.
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand() {
        return "version";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label,
            String[] args) {

        // Replies only when no arguments are given. The plugin description's version is passed to
        // the "version" translation.
        if(args.length == 0){
            // Main.KERNEL_CODE, the constant 9, fills the second placeholder after the plugin
            // version.
            sender.sendMessage(Language.translate("version", Main.instance.getDescription().getVersion(), Main.KERNEL_CODE));
        }

    }


    @Override
    public String[] getHelp() {
        return new String[]{
                Language.translate("version_help_1")
        };
    }

    @Override
    public String getPermission() {
        return "bs.version";
    }

}
