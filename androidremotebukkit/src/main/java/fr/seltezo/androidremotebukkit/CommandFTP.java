/*
 * Replies to "ftp" with the FTP port, user and password held in Main when FTP is enabled, or with
 * a translated notice when it is off.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandFTP implements CommandExec {

    /**
     * Registers itself in Main.commands under "ftp" as soon as it is constructed.
     */
    public CommandFTP(){
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand() {
        return "ftp";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label,
            String[] args) {
        if(Main.enableFTP){
            // The §9 and §r codes switch the chat colour to blue and back to the default.
            sender.sendMessage("Port : §9"+Main.ftpPort + " §rUser : §9"+Main.ftpUser + " §rPass : §9"+Main.ftpPass);
        } else {
            sender.sendMessage(Language.translate("ftp_off"));
        }

    }

    @Override
    public String[] getHelp() {
        return new String[]{Language.translate("ftp_help_1")};
    }

    @Override
    public String getPermission() {
        return "bs.ftp";
    }

}
