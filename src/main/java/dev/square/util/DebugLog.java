/*
 * Holds the chat formatting helpers and per-player notification settings, and runs the update
 * check. The notification getters and setters key plugin-data.yml by player UUID, and each setter
 * writes the whole file at once, so settings survive a restart. checkForUpdates makes a blocking
 * HTTP request and records the result in the shared Sentry.PLUGIN_UPDATED flag.
 */
package dev.square.util;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shared chat colours and prefixes, debug logging, plugin-data.yml and the update check.
 */
public class DebugLog {

    public static final String HIGHLIGHT = "§b";
    public static final String ACCENT = "§3";
    public static final String primaryColor = "§b";
    public static final String secondaryColor = "§3";

    /**
     * Converts ampersand-prefixed codes to the section-sign form the client renders; other text
     * passes through unchanged.
     */
    public static String colorize(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static String prefix() {
        return "§b§lSentry §8» §f";
    }

    public static String warningPrefix() {
        return "§c§lSentry §8» §f";
    }

    public static String notificationPrefix() {
        return "§e§lSentry Alert §8» §f";
    }

    public static boolean isDebugEnabled() {
        return Sentry.config.getBoolean("debug");
    }

    public static void debug(String s) {
        // The debug flag is reread from config.yml on every call, so toggling it takes effect
        // without a restart.
        if (isDebugEnabled()) Sentry.log("&7[DEBUG] " + s);
    }

    /**
     * Writes the whole in-memory data set, not only the changed key. An IOException is logged and
     * swallowed, so the in-memory value and the file can differ until the next successful save.
     */
    public static void saveData() {
        try {
            Sentry.data.save(new File(Sentry.getInstance().getDataFolder(), "plugin-data.yml"));
        } catch (IOException e) {
            Sentry.log("&cCould not save plugin-data.yml: " + e.getMessage());
        }
    }

    public static void setNotificationsEnabled(Player p, boolean enabled) {
        Sentry.data.set("notifications." + p.getUniqueId() + ".enabled", enabled);
        saveData();
    }

    public static boolean hasNotificationsEnabled(Player p) {
        // A player with no stored entry counts as having notifications on.
        return Sentry.data.getBoolean("notifications." + p.getUniqueId() + ".enabled", true);
    }

    public static void setNotificationMode(Player p, ChatMessageType type) {
        Sentry.data.set("notifications." + p.getUniqueId() + ".mode", type.name());
        saveData();
    }

    public static ChatMessageType getNotificationType(Player p) {
        // Falls back to CHAT when nothing is stored. A stored name that is not a ChatMessageType
        // constant makes valueOf throw.
        return ChatMessageType.valueOf(Sentry.data.getString("notifications." + p.getUniqueId() + ".mode", "CHAT"));
    }

    /**
     * Sends a GET to update-check-url and compares the trimmed response body with
     * Sentry.rawVersion exactly. Any difference, even a newer local build, is reported as
     * outdated. showUpToDate only controls whether the matching case is announced.
     */
    public static void checkForUpdates(CommandSender sender, boolean showUpToDate) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(Sentry.config.getString("update-check-url")))
                    .timeout(Duration.ofSeconds(5))
                    .build();
            String latest = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
            Sentry.PLUGIN_UPDATED = latest.equals(Sentry.rawVersion);
            if (!Sentry.PLUGIN_UPDATED) {
                ModuleManager.sendWarning(sender, "Sentry is outdated! You are running v" + Sentry.rawVersion + ", the newest version is v" + latest + ".");
            } else if (showUpToDate) {
                ModuleManager.sendPrefixed(sender, "Sentry is up to date (v" + Sentry.rawVersion + ").");
            }
        } catch (Exception e) {
            // Timeouts after five seconds, a missing URL and network errors all end here with the
            // exception text, and PLUGIN_UPDATED is left unchanged.
            ModuleManager.sendPlain(sender, "Could not reach the update server: " + e);
        }
    }
}
