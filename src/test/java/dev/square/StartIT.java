/*
 * Exercises the plug-in end to end: first enable, upgrading an older configuration, update checks,
 * the metrics configuration, and the Discord webhook. Time is advanced with console "wait N"
 * lines, which run N server ticks. Players are simulated with "perm" and "join" lines, and results
 * are checked against printed output, files written under plugins/, and what WebServices received.
 */
package dev.square;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartIT extends ServerTest {

    @Test
    void enableCopiesConfigsAndShowsFirstRunNoticeOnlyOnTheFirstRun() {
        start();
        // Both the enabled and the disabled notices must appear, since some modules are on by
        // default and others are off.
        assertPrinted("Enabling Sentry 1.0.0", "Running on Paper - MC 1.20.4", "| Loading module op-protection",
                "Module is currently enabled", "Module is currently disabled");
        for (String file : new String[]{"config.yml", "integrations.yml", "plugin-data.yml", "modules/anti-vpn.yml",
                "modules/client-blocker.yml", "modules/command-blocker.yml", "modules/ip-whitelist.yml",
                "modules/item-control.yml", "modules/tab-complete-blocker.yml", "modules/op-protection.yml",
                "modules/security-patches.yml"}) {
            assertTrue(Files.exists(dir.resolve("plugins/Sentry/" + file)), file);
        }
        // On first enable a 10-character op-password is generated.
        assertEquals(10, read("modules/op-protection.yml").getString("op-password").length());
        // The notice must not appear after 99 ticks but must appear after one more, so it fires at
        // tick 100.
        run("wait 99");
        assertNotPrinted("first run of the plugin");
        run("wait 1");
        assertPrinted("It seems like you are on your first run of the plugin!");

        // After the restart plugin-data.yml already exists, so 100 ticks pass without the
        // first-run notice.
        restart();
        run("wait 100");
        assertNotPrinted("first run of the plugin");
    }

    @Test
    void configUpdaterAddsMissingKeysAndReloadsOnAPluginUpdate() throws IOException {
        start();
        // The first start writes every file and the stop ends that run. The following set calls
        // then stage an older install: plugin version 0.9.0, config-version 0 for
        // security-patches, one key deleted, and one key changed by the owner.
        server.stop();
        // The password is kept to show that an update generates a new one.
        String password = read("modules/op-protection.yml").getString("op-password");
        set("plugin-data.yml", "plugin-version", "0.9.0");
        set("plugin-data.yml", "config-version.security-patches", 0);
        set("modules/security-patches.yml", "cancel-commands-when-dead", null);
        set("modules/security-patches.yml", "remove-command-block-minecart", false);

        start();
        // The updater must restore the deleted key with its default true and keep the owner's
        // false. It must also raise config-version to 1 and record plugin-version 1.0.0.
        assertPrinted("Running Smart Updater on this module...");
        YamlConfiguration patches = read("modules/security-patches.yml");
        assertTrue(patches.getBoolean("cancel-commands-when-dead"));
        assertEquals(false, patches.get("remove-command-block-minecart"));
        assertEquals(1, read("plugin-data.yml").getInt("config-version.security-patches"));
        assertEquals("1.0.0", read("plugin-data.yml").getString("plugin-version"));

        // The update notice and the new password only come after 100 ticks.
        run("wait 100");
        assertPrinted("Sentry detected you updated from version v0.9.0 to v1.0.0");
        assertNotEquals(password, read("modules/op-protection.yml").getString("op-password"));
    }

    @Test
    void updateCheckFindsANewerVersionAndWarnsAdminsOnJoin() throws IOException {
        // A newest version of 9.9.9 is above the running 1.0.0, so the plug-in reports itself
        // outdated.
        startServices("9.9.9");
        set("config.yml", "update-check-url", webUrl + "/version");
        start();
        // The check runs after a delay; 40 ticks is the 2 seconds named in the enable message, at
        // 20 ticks a second.
        run("wait 40");
        assertPrinted("Sentry is outdated! You are running v1.0.0, the newest version is v9.9.9.");
        // Only Ann gets the notify permission, so Ann must get the warning on join and Bob must
        // not.
        run("perm Ann sentry.notify.outdated", "join Ann 1.2.3.4", "join Bob 1.2.3.5");
        assertPrinted("[Ann] Sentry » Sentry is outdated! You are running on v1.0.0");
        assertNotPrinted("[Bob] Sentry » Sentry is outdated!");
    }

    @Test
    void updatesSaysUpToDateOrThatTheServerIsUnreachable() throws IOException {
        startServices("1.0.0");
        set("config.yml", "update-check-url", webUrl + "/version");
        start();
        run("sentry updates");
        assertPrinted("Sentry is up to date (v1.0.0).");
        // With WebServices stopped, the second request cannot connect.
        services.stop();
        run("sentry updates");
        assertPrinted("Could not reach the update server");
    }

    @Test
    void bStatsWritesItsConfig() {
        start();
        // The metrics library must write a serverUuid into its own configuration file on enable.
        assertTrue(YamlConfiguration.loadConfiguration(dir.resolve("plugins/bStats/config.yml").toFile()).isSet("serverUuid"));
    }

    @Test
    void discordGetsTheEnableMessage() throws IOException {
        discord();
        start();
        // Discord posts reach web with a "[discord]" prefix. On failure, web::toString shows every
        // post received.
        assertTrue(web.contains("[discord] Sentry plugin initialized! | Running on MC 1.20.4! Checking for updates in 2 seconds..."), web::toString);
        run("sentry integrations");
        assertPrinted("Discord Webhook: Enabled");
    }

    @Test
    void integrationsShowsDiscordDisabledWhenEnabledWithoutWebhook() throws IOException {
        set("integrations.yml", "discord.enabled", true);
        start();
        // Enabling Discord without a webhook-url must print a warning on start, and the
        // integration must then be reported as disabled.
        assertPrinted("You set the Discord integration as enabled but didn't put a valid webhook-url value!");
        run("sentry integrations");
        assertPrinted("Discord Webhook: Disabled");
    }
}
