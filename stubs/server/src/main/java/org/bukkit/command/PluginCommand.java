// Stand-in for the Paper server API: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    // Runs the executor; a false return sends the usage.
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done = owner.isEnabled() && executor != null && executor.onCommand(sender, this, label, args);
        if (!done && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return done;
    }

    // The tab completer's list, or online player names when it returns null.
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter t = completer != null ? completer : executor instanceof TabCompleter e ? e : null;
        List<String> offers = t == null ? null : t.onTabComplete(sender, this, alias, args);
        return offers == null ? super.tabComplete(sender, alias, args) : offers;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
