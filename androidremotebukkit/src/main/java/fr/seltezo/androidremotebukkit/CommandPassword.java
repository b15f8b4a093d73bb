/*
 * Sets a password through Main.userLoginDB, then saves the store on a background thread. The
 * password is for the sender or, with bs.setpass.other, for another named user.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/*
 * A command used to define password
 */
public class CommandPassword implements CommandExec {

    public CommandPassword(){
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand() {
        return "setpass";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args) {

        // Two arguments whose second is the sender's own name count as setting one's own password,
        // so no extra permission is needed. Three or more arguments do nothing and send no reply.
        if(args.length == 0){
            sender.sendMessage(getHelp());
        } else if(args.length == 1 || (args.length == 2 && args[1].equals(sender.getName())) ){
            Main.userLoginDB.setNotCryptedPass(sender.getName(), args[0]);

            sender.sendMessage(Language.translate("passset"));
            new Thread(){
                public void run(){
                    Main.userLoginDB.save();
                }
            }.start();

            // Checks the plugin's permission manager rather than Bukkit permissions, and only
            // warns: the password is set either way.
            if(!Main.permissionManager.hasPermission(sender.getName(), "bs.external.login")){
                sender.sendMessage(Language.translate("not_perm_external_login"));
            }
        } else if(args.length == 2){
            // Setting another user's password needs the Bukkit permission bs.setpass.other on the
            // sender.
            if(sender.hasPermission("bs.setpass.other")){
                Main.userLoginDB.setNotCryptedPass(args[1], args[0]);
                sender.sendMessage(Language.translate("passset_other", args[1]));

                new Thread(){
                    public void run(){
                        Main.userLoginDB.save();
                    }
                }.start();
            } else {
                sender.sendMessage(Language.translate("missing_perm", "bs.setpass.other"));
            }
        }
    }

    @Override
    public String[] getHelp() {
        return new String[]{Language.translate("setpass_help_1")};
    }

    @Override
    public String getPermission() {
        return "bs.setpass";
    }

}
