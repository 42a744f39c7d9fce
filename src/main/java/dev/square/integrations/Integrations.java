/*
 * Loads integrations.yml from the plugin data folder, copying the bundled default first when the
 * file is absent. It enables the Discord webhook integration when the file turns it on and gives a
 * non-empty URL. DISCORD_WEBHOOK and integrations are set only by setupIntegrations, so they must
 * not be read before it runs. The file field is resolved when the class first loads, so
 * Sentry.getInstance() must already return the plugin by then.
 */
package dev.square.integrations;

import dev.square.Sentry;
import dev.square.server.ServerInfo;
import dev.square.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.file.YamlConfiguration;

public class Integrations {
    public static File file = new File(Sentry.getInstance().getDataFolder(), "integrations.yml");
    public static YamlConfiguration integrations;
    /**
     * Set to true only when discord.enabled is true and the webhook URL is non-empty; this class
     * never sets it back to false.
     */
    public static boolean DISCORD_WEBHOOK = false;

    public static int getCurrentConfigVersion() {
        return 0;
    }

    /**
     * Setup all integrations located in the integrations.yml file
     */
    public static void setupIntegrations() {
        if (!file.exists()) {
            saveDefaultFile();
        }

        integrations = YamlConfiguration.loadConfiguration(file);

        // Setup discord webhook integration
        if (integrations.getBoolean("discord.enabled")) {
            // A missing key yields the empty default, so an absent URL and an empty URL take the
            // same error path.
            String webhook = integrations.getString("discord.settings.webhook-url", "");

            if (webhook.isEmpty()) {
                loadingLog("&cYou set the Discord integration as enabled but didn't put a valid webhook-url value! Remember to create the webhook in some Discord channel and copypasting the URL inside the Integrations file.");
            } else {
                loadingLog("Discord webhook integration enabled! Loading everything...");
                DISCORD_WEBHOOK = true;

                // notify-on-enable is read only once the webhook is enabled, so it has no effect
                // on its own.
                if(integrations.getBoolean("discord.notify-on-enable")) {
                    DiscordWebhook.simpleSend("Sentry plugin initialized!", "Running on MC " + ServerInfo.minecraftVersion + "! Checking for updates in 2 seconds...", DiscordWebhook.MessageType.NORMAL, true);
                    DebugLog.debug("Sending the notify-on-enable discord webhook.");
                }
            }
        } else {
            integrationDisabled("Discord webhook integration not enabled.");
        }
    }
    
    private static void integrationDisabled(String s) {
        Sentry.log("&c| &7" + s);
    }

    private static void loadingLog(String s) {
        Sentry.log("&e| " + s);
    }

    /**
     * Save the default file if it doesn't exist
     * */
    public static void saveDefaultFile() {
        // getResource looks for a file of the same name bundled with the plugin; if none exists,
        // nothing is written.
        InputStream in = Sentry.getInstance().getResource(Integrations.file.getName());
        String name = Integrations.file.getName();
        if (in == null) {
            return;
        }

        File file = new File(Sentry.getInstance().getDataFolder(), name);

        // try (in) closes the resource stream in every case, including when the file already
        // exists and nothing is copied.
        try (in) {
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    byte[] buf = new byte[1024];

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // The error is logged, not rethrown, so setupIntegrations goes on to load whatever
            // file exists.
            Sentry.log("&cCould not copy the default " + name + ": " + e.getMessage());
        }
    }

}
