/*
 * Groups the alias add, remove and list subcommands under "alias", registered through the
 * CommandGroup constructor.
 */
package fr.seltezo.androidremotebukkit;

public class CommandAliasGroup extends CommandGroup {

    public CommandAliasGroup(){
        super(new CommandAliasAdd(), new CommandAliasRemove(), new CommandAliasList());
    }

    @Override
    public String getCommand() {
        return "alias";
    }

}
