/*
 * Filters the command list Bukkit sends each player for tab completion by the tab-complete blocker
 * module's rules, and offers a one-minute repeating task or a world-change listener to make the
 * server resend those lists. Each resend fires PlayerCommandSendEvent again, so onCommandSend
 * reapplies the module's current rules.
 */
package dev.square.commandsync;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;
import dev.square.checks.CommandFilter;
import dev.square.checks.CommandRule;
import dev.square.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandSyncListener implements Listener {
    public static void scheduleMinuteRefresh(final CommandFilter module) {
        module.logInfo("Refreshing players commands every 1 minute!");
        // A delay of 20 and a period of 60 * 20 = 1200 match the logged one minute at 20 ticks per
        // second.
        Sentry.getScheduler().runTaskTimer(() -> {
            DebugLog.debug("Refreshing player commands, refresh every minute enabled!");
            for(final Player player : Bukkit.getOnlinePlayers()) {
                player.updateCommands();
            }
        }, 20L, 60 * 20);
    }

    public static void refreshOnWorldChange(final CommandFilter module) {
        module.logInfo("Refreshing players commands every world change!");

        // Each call registers another WorldChangeListener, so calling this twice resends the list
        // twice per world change.
        Bukkit.getPluginManager().registerEvents(new WorldChangeListener(), Sentry.getInstance());
    }

    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        Player player = event.getPlayer();

        // We don't need to handle bypasses cases
        if(ModuleManager.tabCompleteBlockerModule.canBypass(player)) {
            return;
        }

        CommandFilter module = ModuleManager.tabCompleteBlockerModule;

        if(!module.isRestrictShownCommands()){
            return;
        }

        List<String> commands = new ArrayList<>();

        for(CommandRule rule : module.getTabGroups()) {
            // Rules with an empty or blank permission apply to everyone; otherwise the player
            // needs the rule's permission or the module's bypass permission.
            if((!rule.getPermission().isEmpty() && !rule.getPermission().isBlank()) && (!player.hasPermission(rule.getPermission()) && !player.hasPermission(module.getBypassPermission()))) continue;
            commands.addAll(rule.getCommands());
        }

        if(module.getMode().equalsIgnoreCase("whitelist")) {
            DebugLog.debug("Tab complete - Mode whitelist, Adding new commands " + commands);
            // Only names exactly equal to a collected command are kept; with no applicable rules
            // the player is sent no commands.
            event.getCommands().retainAll(commands);
        } else {
            DebugLog.debug("Tab complete - Mode blacklist, Removing commands " + commands);
            // The namespace is stripped before matching: "essentials:home" becomes "home", and a
            // name without ':' gives indexOf -1, so substring(0) keeps it whole.
            event.getCommands().removeIf(cmd -> commands.contains(cmd.substring(cmd.indexOf(':') + 1)));
        }
    }
}
