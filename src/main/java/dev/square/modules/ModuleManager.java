/*
 * Central registry of modules plus shared helpers for messages, commands and punishments. init
 * creates the modules folder, builds each module and appends it to modules in a fixed order;
 * ConfigUpdater and the reload path walk the list in that order. Building a module runs its setup
 * at once, which copies its bundled config into this folder. The helpers route text through
 * DebugLog for prefixes and color codes, and notifyAdmins also forwards alerts to the console and,
 * when enabled, to the Discord webhook.
 */
package dev.square.modules;

import dev.square.Sentry;
import dev.square.integrations.DiscordWebhook;
import dev.square.integrations.Integrations;
import dev.square.checks.AntiVpnModule;
import dev.square.checks.ClientBlockerModule;
import dev.square.checks.CommandBlockerModule;
import dev.square.checks.CommandFilter;
import dev.square.checks.IpWhitelistModule;
import dev.square.checks.ItemControlModule;
import dev.square.checks.OpProtectionModule;
import dev.square.checks.SecurityPatchesModule;
import dev.square.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 *  Holds all registered modules and shared helpers for messages and punishments.
 */
public class ModuleManager {

    /**
     * Filled only by init; each call to init appends the modules again, and nothing here clears
     * the list.
     */
    public static ArrayList<SentryModule> modules = new ArrayList<>();

    public static File modulesFolder;

    public static AntiVpnModule antiVpnModule;
    public static ClientBlockerModule clientBlockerModule;
    public static CommandBlockerModule commandBlockerModule;
    public static IpWhitelistModule ipWhitelistModule;
    public static ItemControlModule itemControlModule;
    public static CommandFilter tabCompleteBlockerModule;
    public static OpProtectionModule opProtectionModule;
    public static SecurityPatchesModule securityPatchesModule;

    public static void init() {
        modulesFolder = new File(Sentry.getInstance().getDataFolder(), "modules");
        // Created before any module is built, because the SentryModule constructor copies default
        // files into this folder.
        modulesFolder.mkdirs();
        // Each constructor runs SentryModule.setup, so loading output and file copies happen in
        // this order.
        antiVpnModule = new AntiVpnModule();
        clientBlockerModule = new ClientBlockerModule();
        commandBlockerModule = new CommandBlockerModule();
        ipWhitelistModule = new IpWhitelistModule();
        itemControlModule = new ItemControlModule();
        tabCompleteBlockerModule = new CommandFilter();
        opProtectionModule = new OpProtectionModule();
        securityPatchesModule = new SecurityPatchesModule();
        //New modules must be initialized before this code!
        modules.add(antiVpnModule);
        modules.add(clientBlockerModule);
        modules.add(commandBlockerModule);
        modules.add(ipWhitelistModule);
        modules.add(itemControlModule);
        modules.add(tabCompleteBlockerModule);
        modules.add(opProtectionModule);
        modules.add(securityPatchesModule);
    }

    public static SentryModule getModule(String name) {
        // Exact, case-sensitive match on getName; returns the first match, or null when no module
        // has that name.
        return modules.stream().filter(x -> x.getName().equals(name)).findFirst().orElse(null);
    }

    public static void sendPrefixed(CommandSender p, String s) {
        p.sendMessage(DebugLog.prefix() + DebugLog.colorize(s));
    }

    public static void executeCommand(String s, Player p) {
        // Example: "spawn %player% -p" for a player named Steve becomes "spawn Steve -p", and
        // Steve then chats "/spawn Steve".
        String execCmd = s.replace("%player%", p.getName());
        // "-p" makes the player run the command instead of the console
        if (execCmd.contains("-p")) {
            // Every "-p" in the string is removed before the text is trimmed and sent as chat from
            // the player.
            p.chat("/" + execCmd.replace("-p", "").trim());
            return;
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), execCmd);
    }

    /**
     * Runs the configured command first, then the kick, then the admin notice; empty strings skip
     * a step, and notify-admins defaults to true when absent.
     */
    public static void runPunishment(ConfigurationSection punishmentSection, Player player, String notificationMessage) {
        if (punishmentSection == null) return;
        if (!punishmentSection.getString("execute-command", "").isEmpty())
            executeCommand(punishmentSection.getString("execute-command", ""), player);
        if (!punishmentSection.getString("kick", "").isEmpty())
            kickPlayer(punishmentSection.getString("kick", ""), player);
        // An empty notificationMessage suppresses the notice even when notify-admins is true.
        if (!notificationMessage.isEmpty() && punishmentSection.getBoolean("notify-admins", true))
            notifyAdmins(notificationMessage);
    }

    public static void sendWarning(CommandSender player, String s) {
        if (player instanceof Player) {
            Player pp = (Player) player;
            // Two bass notes are played, at pitch 1.0 and then 0.0, and only when the sender is a
            // player; console senders get just the text.
            pp.playSound(pp.getLocation(), "block.note_block.bass", 1.0F, 1.0F);
            pp.playSound(pp.getLocation(), "block.note_block.bass", 1.0F, 0.0F);
        }
        player.sendMessage(" ");
        player.sendMessage(DebugLog.warningPrefix() + DebugLog.colorize(s));
        player.sendMessage(" ");
    }

    public static void sendPlain(CommandSender player, String s) {
        player.sendMessage(DebugLog.warningPrefix() + DebugLog.colorize(s));
    }

    public static void notifyAdmins(String alertMessage) {
        String finalMessage = DebugLog.notificationPrefix() + DebugLog.colorize(alertMessage);
        // Only players with the sentry.admin-notifications permission who have notifications
        // turned on receive the alert. Each one gets it on the action bar or in chat, according to
        // their chosen type.
        Bukkit.getOnlinePlayers().stream().filter(x -> x.hasPermission("sentry.admin-notifications") && DebugLog.hasNotificationsEnabled(x)).forEach(x -> {
            if (DebugLog.getNotificationType(x) == ChatMessageType.ACTION_BAR) {
                TextComponent msg = new TextComponent(finalMessage);
                x.spigot().sendMessage(ChatMessageType.ACTION_BAR, msg);
            } else {
                x.sendMessage(finalMessage);
            }
            x.playSound(x.getLocation(), "entity.chicken.egg", 1.0F, 1.0F);
        });
        // The console always receives the alert, even when no admin is online.
        Sentry.log(alertMessage);
        if (Integrations.DISCORD_WEBHOOK) {
            DiscordWebhook.simpleSend(":bell: New notification!", alertMessage, DiscordWebhook.MessageType.NOTIFICATION, false);
        }
    }

    public static void kickPlayer(String message, Player player) {
        // An empty message leaves the player connected.
        if (!message.isEmpty()) {
            player.kickPlayer(DebugLog.colorize(message));
        }
    }
}
