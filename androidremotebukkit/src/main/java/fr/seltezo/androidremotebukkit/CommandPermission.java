/*
 * Edits plugin permissions through Main.permissionManager, taking three arguments: an action (add
 * or remove), a target, and a permission. The target public_perm edits the shared publicPerm list;
 * any other target is treated as a user name.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandPermission implements CommandExec {

    public CommandPermission(){
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand() {
        return "permission";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label,
            String[] args) {

        // Any argument count other than three prints the four help lines.
        if(args.length != 3){
            sender.sendMessage(getHelp());

        } else {
            if(args[1].equals("public_perm")){
                if(args[0].equals("add")){
                    // Checked first so the public list holds each permission only once.
                    if(!Main.permissionManager.publicPerm.contains(args[2])){
                        Main.permissionManager.publicPerm.add(args[2]);
                    }
                    sender.sendMessage(Language.translate("special_perm_added", args[1] , args[2]));
                } else if(args[0].equals("remove")){
                    Main.permissionManager.publicPerm.remove(args[2]);
                    sender.sendMessage(Language.translate("special_perm_removed", args[1] , args[2]));
                }
            } else {
                // An action other than add or remove changes nothing and sends no reply, in both
                // branches.
                if(args[0].equals("add")){
                    Main.permissionManager.addPermission(args[1], args[2]);
                    sender.sendMessage(Language.translate("special_perm_added", args[1] , args[2]));
                } else if(args[0].equals("remove")){
                    Main.permissionManager.removePermission(args[1], args[2]);
                    sender.sendMessage(Language.translate("special_perm_removed", args[1] , args[2]));
                }
            }
        }
    }

    @Override
    public String[] getHelp() {
        return new String[]{
                Language.translate("permission_help_1"),
                Language.translate("permission_help_2"),
                Language.translate("permission_help_3"),
                Language.translate("permission_help_4")};
    }

    @Override
    public String getPermission() {
        return "bs.permission";
    }

}
