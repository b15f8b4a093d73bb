/*
 * Dispatches a command to one of its named subcommands. The first argument picks the subcommand,
 * whose own permission is checked before it runs with the remaining arguments. An unknown or
 * missing subcommand prints the combined help of every subcommand. Construction registers the
 * group in Main.commands under getCommand().
 */
package fr.seltezo.androidremotebukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/*
 * An group of CommandExec with sub command
 */
public abstract class CommandGroup implements CommandExec {

    public Map<String, CommandExec> commands;

    /**
     * getCommand() is called here, before subclass fields are initialised, so implementations must
     * return a value that does not depend on them.
     */
    public CommandGroup(){
        commands = new HashMap<String, CommandExec>();
        Main.commands.put(getCommand(), this);
    }

    public CommandGroup(CommandExec ... cmds){
        this();
        for(CommandExec cmd : cmds){
            // A later subcommand with the same name replaces an earlier one.
            commands.put(cmd.getCommand(), cmd);
        }
    }

    @Override
    public abstract String getCommand();

    @Override
    public String getPermission() {
        return "bs.main";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args) {
        if(args.length > 0){
            if(commands.containsKey(args[0])){
                CommandExec exec = commands.get(args[0]);
                // Only the chosen subcommand's permission is checked here, not the group's own
                // "bs.main".
                if(sender.hasPermission(exec.getPermission())){
                    exec.run(sender, cmd, label, removeFirstIndex(args));
                } else {
                    sender.sendMessage("§4 You don't have permission <" + exec.getPermission()+">");
                }
            } else {
                sendHelp(sender);
            }
        } else {
            sendHelp(sender);
        }

    }



    @Override
    public String[] getHelp() {
        List<String> help = new ArrayList<String>();
        // Help order follows HashMap iteration, not the order given to the constructor.
        for(Map.Entry<String, CommandExec> exec : commands.entrySet()){
            help.addAll(Arrays.asList(exec.getValue().getHelp()));
        }

        return help.toArray(new String[0]);
    }


    /**
     * Expects at least one element, which run guarantees by checking args.length > 0; example:
     * [add, hi, x] becomes [hi, x].
     */
    private String[] removeFirstIndex(String[] array){
        String[] out = new String[array.length-1];
        for(int i = 0; i < out.length; i++){
            out[i] = array[i+1];
        }
        return out;
    }

    private void sendHelp(CommandSender sender){
        sender.sendMessage("§9 =-=-=-=-= Bukkit Stream Help =-=-=-=-=");
        for(Map.Entry<String, CommandExec> str : commands.entrySet()){
            sender.sendMessage(str.getValue().getHelp());
        }
        sender.sendMessage("§9 =-=-=-=-= Bukkit Stream Help =-=-=-=-=");
    }
}
