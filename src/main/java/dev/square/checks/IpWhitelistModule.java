/*
 * Reads whitelist and blacklist settings from ip-whitelist.yml and answers the membership
 * questions the join listener asks. Every getter reads its config section at call time instead of
 * caching it. When either list has its brutal flag set, onLoad also registers a server ping
 * listener, but only on Paper.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.SentryModule;
import dev.square.platform.ServerPlatform;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class IpWhitelistModule extends SentryModule {
    public IpWhitelistModule() {
        super(new File(SentryModule.getModulesFolder(), "ip-whitelist.yml"), "ip-whitelist");
    }

    @Override
    public void onLoad() {
        logInfo("Registering events...");
        Bukkit.getServer().getPluginManager().registerEvents(new IpWhitelistListener(this),
                Sentry.getInstance());

        // The brutal flags are read once here, so changing them later does not register or remove
        // the ping listener.
        if(isBrutalBlacklist() || isBrutalWhitelist()) {
            if(ServerPlatform.isPaper()) {
                this.logInfo("Registering PaperMC specific event!");
                // On servers other than Paper, only the error below is logged and the brutal
                // feature stays off.
                Bukkit.getPluginManager().registerEvents(new dev.square.motd.ServerPingListener(),
                        Sentry.getInstance());
            } else {
                this.logError("You have enabled brutal-whitelist or brutal-blacklist which are events that " +
                        "requires your server to be running Paper! Sentry detected that you are not " +
                        "using Paper or any fork that works it, this feature will not be enabled...");
            }
        }
    }

    public boolean isWhitelistEnabled() {
        return getWhitelistSection().getBoolean("enabled");
    }

    public boolean isBrutalWhitelist() {
        return getWhitelistSection().getBoolean("brutal-whitelist");
    }

    public boolean isBlacklistEnabled() {
        return getBlacklistSection().getBoolean("enabled");
    }

    public boolean isBrutalBlacklist() {
        return getBlacklistSection().getBoolean("brutal-blacklist");
    }

    public ConfigurationSection getWhitelistSection() {
        return getConfigurationSection("whitelist");
    }

    public ConfigurationSection getBlacklistSection() {
        return getConfigurationSection("blacklist");
    }

    public boolean isBlacklisted(String ip) {
        // The address is lower-cased before lookup, so list entries must be written in lower case;
        // this matters for IPv6 text containing hex letters.
        return getBlacklistSection().getStringList("IPs").contains(ip.toLowerCase());
    }

    public boolean isWhitelisted(String ip) {
        // Membership is an exact string match on the textual address, with no ranges or masks.
        return getWhitelistSection().getStringList("IPs").contains(ip.toLowerCase());
    }
}
