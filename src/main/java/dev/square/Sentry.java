/*
 * Main plugin class: onEnable builds the shared static state (scheduler, version strings, main
 * config, logger, plugin-data.yml) and then starts modules, listeners, integrations, commands and
 * metrics in a fixed order. Later steps depend on earlier ones: ConfigUpdater.checkVersions reads
 * both Sentry.data and ModuleManager.modules, so it runs last. Other classes reach this state
 * through the static fields and getScheduler, so those fields are only usable after onEnable has
 * run. log writes colorized text to the console with a "[Sentry] " prefix, while empty prints a
 * blank line through the plugin logger.
 */
package dev.square;

import com.github.Belbenor.universalScheduler.UniversalScheduler;
import com.github.Belbenor.universalScheduler.scheduling.schedulers.TaskScheduler;

import dev.square.commands.LockdownCommand;
import dev.square.commands.SentryCommand;
import dev.square.commands.SentryTabComplete;
import dev.square.compat.ServerCompat;
import dev.square.events.PlayerJoinListener;
import dev.square.integrations.Integrations;
import dev.square.modules.ConfigUpdater;
import dev.square.modules.ModuleManager;
import dev.square.server.ServerInfo;
import dev.square.util.DebugLog;

import java.io.File;
import java.util.logging.Logger;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Sentry extends JavaPlugin {

    /**
     * Returns the instance Bukkit loaded for this class through JavaPlugin.getPlugin, so it works
     * from static code anywhere in the plugin.
     */
    public static Sentry getInstance() {
        return Sentry.getPlugin(Sentry.class);
    }

    public static Logger logger;
    public static YamlConfiguration data;
    public static FileConfiguration config;
    /**
     * Not read or written by any code shown here.
     */
    public static boolean PLUGIN_UPDATED = true;
    public static String version;
    public static String rawVersion;
    private static TaskScheduler scheduler;

    public static TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void onEnable() {
        // Set first so that code run later in onEnable can already schedule tasks through
        // getScheduler.
        scheduler = UniversalScheduler.getScheduler(this);
        rawVersion = this.getDescription().getVersion();
        version = rawVersion;
        saveDefaultConfig();
        config = this.getConfig();
        // Must be set before the first empty() call, because empty uses this logger.
        logger = this.getLogger();
        ServerInfo.init();
        ServerCompat.init();

        log(DebugLog.HIGHLIGHT + "   _____            __            ");
        log(DebugLog.HIGHLIGHT + "  / ___/___  ____  / /________  __");
        log(DebugLog.HIGHLIGHT + "  \\__ \\/ _ \\/ __ \\/ __/ ___/ / / /");
        log(DebugLog.HIGHLIGHT + " ___/ /  __/ / / / /_/ /  / /_/ / ");
        log(DebugLog.HIGHLIGHT + "/____/\\___/_/ /_/\\__/_/   \\__, /  ");
        log(DebugLog.HIGHLIGHT + "                         /____/   ");
        empty();
        log(DebugLog.ACCENT + "&lEnabling Sentry " + version);
        log(DebugLog.ACCENT + "&l&nRunning on " + ServerInfo.serverSoftware + " - MC " + ServerInfo.minecraftVersion);
        empty();
        log("§fInitializing default main config...");
        // Loaded before ModuleManager.init and ConfigUpdater, which both read and write
        // Sentry.data; a missing file gives an empty configuration.
        data = YamlConfiguration.loadConfiguration(new File(Sentry.getInstance().getDataFolder(), "plugin-data.yml"));
        DebugLog.saveData();
        empty();

        log("§fInitializaing all plugin modules...");
        ModuleManager.init();

        log("§fInitializing plugin event listeners...");
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        empty();

        log("§fInitializing all plugin integrations...");
        Integrations.setupIntegrations();
        empty();

        log("§fInitializing plugin commands...");
        this.getCommand("sentry").setExecutor(new SentryCommand());
        this.getCommand("lockdown").setExecutor(new LockdownCommand());
        // The tab completer is attached only when ServerInfo reports support for it; the executor
        // is attached either way.
        if (ServerInfo.tabCompleteSupported) this.getCommand("sentry").setTabCompleter(new SentryTabComplete());
        empty();

        log("§fInitializing bStats metrics...");
        new Metrics(this, 15236);
        empty();

        log("§fChecking for module updates...");
        ConfigUpdater.checkVersions();
        empty();
    }

    public static void empty() {
        // Uses the plugin logger and not the console sender, so unlike log it adds no "[Sentry] "
        // prefix and no color translation.
        Sentry.logger.info(" ");
    }

    public static void log(String msg) {
        Bukkit.getConsoleSender().sendMessage("[Sentry] " + DebugLog.colorize(msg));
    }

}
