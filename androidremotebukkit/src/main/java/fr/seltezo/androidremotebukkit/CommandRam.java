/*
 * Implements the ram subcommand of /bs. Creating an instance registers it in Main.commands, and
 * Main.onCommand calls run after the bs.ram permission check, passing only the arguments that
 * follow ram.
 */
package fr.seltezo.androidremotebukkit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandRam implements CommandExec
{
    public CommandRam()
    {
        Main.commands.put(getCommand(), this);
    }

    @Override
    public String getCommand()
    {
        return "ram";
    }

    @Override
    public void run(CommandSender sender, Command cmd, String label, String[] args)
    {
        if(args.length == 0)
        {
            // This reports the heap ceiling, not the current allocation. Integer division
            // truncates, so 2147483648 bytes gives 2048 MiB.
            long ramTotal = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
            long ramUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L / 1024L;
            sender.sendMessage(Language.translate("ram_usage", ramUsed, ramTotal));
        }
        else if(args.length == 1)
        {
            if(args[0].equalsIgnoreCase("clear"))
            {
                long ram1 = Runtime.getRuntime().freeMemory();
                System.gc();
                long ram2 = Runtime.getRuntime().freeMemory();
                // The difference can be negative, and it is then shown as 0. Any other single
                // argument, or more than one argument, sends nothing.
                long freeRam = (ram2-ram1) / 1024L / 1024L;
                if(freeRam < 0)
                    freeRam = 0;
                sender.sendMessage(Language.translate("ram_cleared", freeRam));
            }
            else if(args[0].equalsIgnoreCase("help"))
                sender.sendMessage(getHelp());
        }
    }

    @Override
    public String[] getHelp()
    {
        return new String[]{Language.translate("ram_help_1"), Language.translate("ram_help_2")};
    }

    @Override
    public String getPermission()
    {
        return "bs.ram";
    }
}
