// Stand-in for the Paper server API: a command and its usage.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String usage = "/<command>";

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    // Default completions: the online players whose name starts with the last argument.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(last)).toList();
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }
}
