/*
 * Answers the "tps" command by sending the sender the server's ticks per second, rounded to one
 * decimal and tagged with a severity code; constructing an instance registers it in Main.commands
 * under its name.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandTPS implements CommandExec
{
    public CommandTPS()
    {
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand()
    {
        return "tps";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Any arguments make the command send nothing.
        if(args.length == 0)
        {
            Double tps = Lag.getTPS();
            // Rounds to one decimal, e.g. 19.97 becomes 199.7, then 200, then 20.0.
            tps = Math.round(tps*10)/10d;
            // Picks "c" below 10, "6" from 10 to under 15, otherwise "a", so 12.3 gets "6".
            sender.sendMessage(Language.translate("tps", tps < 10? "c" : tps < 15? "6" : "a", tps));
        }
    }

    @Override
    public String[] getHelp()
    {
        return new String[]{Language.translate("tps_help_1")};
    }

    @Override
    public String getPermission()
    {
        return "bs.tps";
    }
}
