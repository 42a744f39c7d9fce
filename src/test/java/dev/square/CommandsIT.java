/*
 * Integration tests for the /sentry and /lockdown commands. Each test starts the plugin, feeds
 * console or player input through run, and checks printed lines, player state and the saved YAML
 * files. Several tests stop or restart the server between steps, so they also cover what is kept
 * in config.yml, plugin-data.yml and the module files.
 */
package dev.square;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class CommandsIT extends ServerTest {

    @Test
    void sentryShowsVersionPrimePromptAndHelp() {
        start();
        // Run from the console, which sees the version number and every help line, including the
        // op line, because OP Protection is enabled by default.
        run("sentry");
        assertPrinted("Running Sentry 1.0.0", "Unlock the full potential of Sentry by getting Sentry Prime!",
                "/sentry op <player> <password>", "/sentry notifications <toggle | mode>");
    }

    @Test
    void sentryHidesVersionWithoutPermissionAndOpLineWithoutOpProtection() throws IOException {
        set("modules/op-protection.yml", "module-enabled", false);
        start();
        run("join Bob 1.2.3.4", "chat Bob /sentry");
        assertPrinted("[Bob] Sentry » Running Sentry HIDDEN", "[Bob] /sentry modules");
        assertNotPrinted("/sentry op");
    }

    @Test
    void notificationSettingsAreKeptAcrossRestarts() {
        start();
        // The toggle turns notifications off and the mode is set to action bar; both values are
        // saved to plugin-data.yml by UUID.
        run("perm Bob sentry.command.notifications", "join Bob 1.2.3.4", "chat Bob /sentry notifications toggle",
                "chat Bob /sentry notifications mode action_bar");
        assertPrinted("[Bob] Sentry » You turned off Sentry notifications.",
                "[Bob] Sentry » Changing your Sentry notifications mode to ACTION_BAR!");
        restart();
        // After the restart, mode without an argument switches from the saved ACTION_BAR back to
        // CHAT. The reminder on /sentry shows that the disabled flag was also kept.
        run("perm Bob sentry.command.notifications", "join Bob 1.2.3.4", "chat Bob /sentry notifications mode", "chat Bob /sentry");
        assertPrinted("[Bob] Sentry » Changing your Sentry notifications mode to CHAT!",
                "[Bob] Sentry » Reminder: Your Sentry notifications are turned off!");
        run("chat Bob /sentry notifications toggle");
        assertPrinted("[Bob] Sentry » You turned on Sentry notifications!");
    }

    @Test
    void notificationsTurnAwayTheConsoleAndShowUsage() {
        start();
        // Notification settings are stored per player, so the console is refused before any
        // argument is checked.
        run("sentry notifications toggle");
        assertPrinted("Only players can use this command.");
        run("perm Bob sentry.command.notifications", "join Bob 1.2.3.4", "chat Bob /sentry notifications",
                "chat Bob /sentry notifications other");
        // Both the bare subcommand and an unknown argument fall back to the usage line, so it must
        // appear exactly twice.
        assertEquals(2, out.stream().filter(l -> l.equals("[Bob] Sentry » /sentry notifications <toggle | mode>")).count());
    }

    @Test
    void licenseKeysAreRefusedAndNothingIsSaved() {
        start();
        run("sentry license-key");
        assertPrinted("/sentry license-key <key>");
        // The key is sent to the licence server, and a rejection or any failure counts as invalid.
        // The test then checks that the stored key was not replaced and that Prime still reports
        // as off.
        run("sentry license-key ABCD-1234");
        assertPrinted("Checking your license key...", "This license key is not valid or expired");
        assertEquals("", read("config.yml").getString("prime.license-key"));
        run("sentry modules");
        assertPrinted("Sentry Prime enabled? No");
    }

    @Test
    void modulesListsEveryModule() {
        start();
        run("sentry modules");
        // The listing shows each module's bypass permission and config version; the
        // security-patches module reports version 1.
        assertPrinted("Listing 8 modules...", "security-patches", "Module bypass permission: sentry.bypass.op-protection",
                "Configuration version: 1");
        // One File path line per module ties the printed count of eight to the entries actually
        // listed.
        assertEquals(8, out.stream().filter(l -> l.startsWith("File path: ")).count());
    }

    @Test
    void playerShowsDetectedClients() {
        start();
        // The brand and the plugin channel are sent separately, and the query follows a wait of
        // 20, so both detections are reported together after the base client.
        run("join Bob 1.2.3.4", "brand Bob fabric", "channel Bob jei:channel", "wait 20", "sentry player Bob");
        assertPrinted("Detected clients for player Bob: Minecraft, Fabric, Just Enough Items (JEI)");
        run("sentry player Nobody", "sentry player");
        assertPrinted("This player does not exist.", "/sentry player <nick>");
    }

    @Test
    void opGrantsAndRevokesWithThePassword() {
        start();
        // The password is generated on first load when the stored one is empty, so it is read back
        // from the module file rather than hard-coded.
        String password = read("modules/op-protection.yml").getString("op-password");
        run("join Bob 1.2.3.4", "sentry op Bob " + password);
        assertPrinted("[Bob] You have been granted operator permissions!");
        assertTrue(server.getPlayer("Bob").isOp());
        assertTrue(read("modules/op-protection.yml").getStringList("allowed-op-users").contains("Bob"));
        // The same command with the same password toggles: Bob is now an OP, so he is revoked and
        // also removed from allowed-op-users.
        run("sentry op Bob " + password);
        assertPrinted("[Bob] You have been revoked operator permissions.");
        assertFalse(server.getPlayer("Bob").isOp());
        assertFalse(read("modules/op-protection.yml").getStringList("allowed-op-users").contains("Bob"));
    }

    @Test
    void opRefusesAWrongPasswordAMissingArgumentAndADisabledModule() throws IOException {
        start();
        // A wrong password changes nothing, and omitting the password prints the usage instead of
        // trying a match.
        run("join Bob 1.2.3.4", "sentry op Bob wrong", "sentry op Bob");
        assertPrinted("The password you entered is incorrect.", "/sentry op <nick> <password>");
        assertFalse(server.getPlayer("Bob").isOp());
        server.stop();
        set("modules/op-protection.yml", "module-enabled", false);
        start();
        run("sentry op Bob");
        assertPrinted("This module is not enabled, you need to enable the OP Protection module to use this command.");
    }

    @Test
    void sentryLockdownPointsToLockdown() {
        start();
        run("sentry lockdown");
        assertPrinted("The actual command for lockdown is just /lockdown - not /sentry lockdown!");
    }

    @Test
    void lockdownKicksPlayersWithoutBypassUntilItEnds() {
        start();
        // Ann holds the lockdown bypass, so only Bob is kicked when the lockdown starts, and the
        // state and reason are written to config.yml.
        run("perm Ann sentry.bypass.lockdown", "join Ann 1.2.3.4", "join Bob 1.2.3.5", "lockdown Testing");
        assertPrinted("[Bob kicked] Testing", "Started a new server lockdown with the reason: Testing");
        assertNotPrinted("[Ann kicked]");
        assertTrue(read("config.yml").getBoolean("lockdown.enabled"));
        assertEquals("Testing", read("config.yml").getString("lockdown.reason"));
        // Carl joins during lockdown and survives a wait of 4. The next single wait triggers the
        // kick, so the recheck falls on the fifth wait.
        run("join Carl 1.2.3.6", "wait 4");
        assertNotPrinted("[Carl kicked]");
        // Without arguments, lockdown reports the current state and reason.
        run("wait 1", "lockdown");
        assertPrinted("[Carl kicked] Testing", "The server is in lockdown mode right now. Reason: Testing");
        // After the lockdown ends, Carl stays through a full wait of 5, and a second end reports
        // that nothing is active.
        run("lockdown end", "join Carl 1.2.3.6", "wait 5", "lockdown end");
        assertPrinted("Lockdown has ended! Players can join again.", "Lockdown already ended.");
        assertNotPrinted("[Carl kicked]");
        assertFalse(read("config.yml").getBoolean("lockdown.enabled"));
    }

    @Test
    void tabCompletesSubCommandsModesAndPlayers() {
        start();
        run("join Bob 1.2.3.4", "tab Bob /sentry ", "tab Bob /sentry notifications ", "tab Bob /sentry notifications mode ",
                "tab Bob /sentry player ");
        // The subcommand order printed here is the order the completer offers, and the mode list
        // is shown in upper case.
        assertPrinted("[Bob tab] lockdown, integrations, modules, player, op, notifications, updates, license-key",
                "[Bob tab] toggle, mode", "[Bob tab] CHAT, ACTION_BAR", "[Bob tab] Bob");
    }

    @Test
    void subCommandsNeedTheirPermission() {
        start();
        run("join Bob 1.2.3.4");
        // Each subcommand needs sentry.command followed by its own name, and Bob holds none of
        // them.
        for (String sub : new String[]{"integrations", "notifications", "license-key", "updates", "modules", "player", "op"}) {
            run("chat Bob /sentry " + sub);
            assertPrinted("[Bob] Sentry » You need this permission: sentry.command." + sub + " in order to use this command.");
        }
        run("chat Bob /lockdown");
        assertPrinted("You need this permission: sentry.command.lockdown");
        // Granting a single permission unlocks only that subcommand.
        run("perm Bob sentry.command.modules", "chat Bob /sentry modules");
        assertPrinted("[Bob] Sentry » Listing 8 modules...");
    }
}
