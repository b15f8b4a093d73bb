/*
 * Handles the alias add subcommand: it stores a name-to-value pair in Main.alias, saves the plugin
 * config and the alias store on two separate background threads, and confirms to the sender.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandAliasAdd implements CommandExec {


    @Override
    public String getCommand() {
        return "add";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args) {

        // join a quoted alias value spread over several arguments
        if(args.length > 2 && args[1].startsWith("\"")){
            // Example: arguments hi "say hello" become hi and say hello, and every quote character
            // in the joined value is dropped. With exactly two arguments the quotes are kept.
            String arg1 = "";
            for(int i = 1; i < args.length; i++){
                arg1 += args[i];
                if(i != args.length - 1){
                    arg1 += " ";
                }
            }
            args = new String[]{args[0], arg1.replace("\"", "")};


        }

        if(args.length == 2){
            Main.alias.put(args[0], args[1]);
            // The two saves run on their own threads with no set order, and the confirmation is
            // sent before either finishes.
            new Thread(){
                public void run(){
                    Main.instance.saveConfig();
                }
            }.start();

            sender.sendMessage(Language.translate("alias_added"));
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
        return new String[]{Language.translate("alias_add_1")};
    }

    @Override
    public String getPermission() {
        return "bs.alias.add";
    }

}
