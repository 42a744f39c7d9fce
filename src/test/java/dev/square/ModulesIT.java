/*
 * Integration tests for the protection modules. Each test edits the module YAML files before
 * start, then drives joins, pings, chat, held items and waits, and checks kicks, cancelled
 * actions, alerts and rewritten files. Several tests use waits to pin the exact timing of a
 * repeating or delayed check.
 */
package dev.square;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModulesIT extends ServerTest {

    private void antiVpn(String key) throws IOException {
        // Prepares the local test services, then enables Anti-VPN with the given key and points
        // its lookup URL at webUrl.
        startServices("1.0.0");
        set("modules/anti-vpn.yml", "module-enabled", true);
        set("modules/anti-vpn.yml", "services.vpnapi-io.api-key", key);
        set("modules/anti-vpn.yml", "services.vpnapi-io.url", webUrl + "/api/");
    }

    @Test
    void antiVpnKicksVpnAndProxyAddressesAndLetsCleanOnesPass() throws IOException {
        antiVpn("KEY");
        start();
        // The wait of 2 lets the lookups finish. The VPN address and the proxy address are kicked,
        // and the remaining address passes.
        run("join Vic 10.8.1.2", "join Pam 9.9.9.9", "join Cal 1.2.3.4", "wait 2");
        assertPrinted("[Vic kicked] Please disconnect from your VPN/PROXY before joining!", "[Pam kicked]",
                "[Sentry] Player Vic has been detected using a VPN connection!");
        assertNotPrinted("[Cal kicked]");
    }

    @Test
    void antiVpnLetsProxiesPassWithoutBlockProxyAndWarnsAboutKeys() throws IOException {
        // The service rejects this key with a 401, which is reported for the player, and the join
        // is not blocked.
        antiVpn("WRONG");
        set("modules/anti-vpn.yml", "block-proxy", false);
        start();
        run("join Vic 10.8.1.2", "wait 2");
        assertPrinted("API error: 401 for player: Vic");
        assertNotPrinted("[Vic kicked]");
        server.stop();
        set("modules/anti-vpn.yml", "services.vpnapi-io.api-key", "KEY");
        start();
        run("join Pam 9.9.9.9", "join Vic 10.8.1.2", "wait 2");
        assertPrinted("[Vic kicked]");
        assertNotPrinted("[Pam kicked]");
        server.stop();
        set("modules/anti-vpn.yml", "services.vpnapi-io.api-key", "");
        start();
        run("join Vic 10.8.1.2", "wait 2");
        assertPrinted("You have enabled Anti-VPN module and did not set a valid API key!");
        assertNotPrinted("[Vic kicked]");
    }

    @Test
    void clientBlockerRunsOnDetectForBlockedClientsUnlessBypassed() {
        start();
        // Both players register the same blocked channel, but Ann holds the client-blocker bypass.
        run("perm Ann sentry.bypass.client-blocker", "join Ann 1.2.3.4", "join Bob 1.2.3.5", "channel Ann wdl:init",
                "channel Bob wdl:init", "wait 19");
        assertNotPrinted("[Bob kicked]");
        // The check fires on the wait that reaches 20, one wait after the last one with no kick.
        run("wait 1");
        assertPrinted("[Bob kicked] Your client or mod is not allowed on this server.",
                "[Sentry] Player Bob detected using client World Downloader Mod!");
        assertNotPrinted("[Ann kicked]");
    }

    @Test
    void clientBlockerBlocksBrandsAndMatchesOldMethodRegistrationsAtOnce() throws IOException {
        set("modules/client-blocker.yml", "fabric", Map.of("block", true, "on-detect", Map.of("kick", "No Fabric")));
        set("modules/client-blocker.yml", "old-method", true);
        start();
        run("join Bob 1.2.3.4", "brand Bob fabric", "join Eve 1.2.3.5", "channel Eve wdl:init");
        // Eve is kicked as soon as the channel registers, while the brand check on Bob still waits
        // for the delayed pass.
        assertPrinted("[Eve kicked]");
        run("wait 20");
        assertPrinted("[Bob kicked] No Fabric");
    }

    @Test
    void commandBlockerCancelsListedCommandsUnlessBypassed() throws IOException {
        set("modules/command-blocker.yml", "module-enabled", true);
        start();
        // /PL differs only in case, and /plugins carries an argument; both are refused. /sentry is
        // not on the list and passes.
        run("join Bob 1.2.3.4", "chat Bob /PL", "chat Bob /plugins now", "chat Bob /sentry");
        assertEquals(2, out.stream().filter(l -> l.equals("[Bob] Sentry » You are not allowed to see the plugins of this server.")).count());
        assertPrinted("[Bob] Sentry » Running Sentry");
        assertNotPrinted("Unknown command");
        // With the per-command bypass permission, /pl reaches the server, which does not know the
        // command.
        run("perm Bob sentry.command-blocker.plugins", "chat Bob /pl");
        assertPrinted("Unknown command");
    }

    @Test
    void ipBlacklistKicksAndHidesTheServerFromListedAddresses() throws IOException {
        set("modules/ip-whitelist.yml", "module-enabled", true);
        set("modules/ip-whitelist.yml", "blacklist", Map.of("enabled", true, "brutal-blacklist", true, "IPs", List.of("6.6.6.6")));
        start();
        run("join Eve 6.6.6.6", "join Bob 1.2.3.4", "ping 6.6.6.6", "ping 1.2.3.4");
        assertPrinted("[Eve kicked] You are not allowed to join this server.", "ping from 6.6.6.6: no answer",
                "ping from 1.2.3.4: answered");
        assertNotPrinted("[Bob kicked]");
    }

    @Test
    void ipWhitelistKicksUnlistedAddressesAndAnswersTheirPingsWithoutBrutalWhitelist() throws IOException {
        set("modules/ip-whitelist.yml", "module-enabled", true);
        set("modules/ip-whitelist.yml", "whitelist", Map.of("enabled", true, "IPs", List.of("1.2.3.4")));
        start();
        run("join Ann 5.5.5.5", "join Bob 1.2.3.4", "ping 5.5.5.5");
        assertPrinted("[Ann kicked] You are not whitelisted on this server.", "ping from 5.5.5.5: answered");
        assertNotPrinted("[Bob kicked]");
    }

    @Test
    void itemControlReplacesUnsafeItemsAndCancelsUnsafeDispensers() {
        start();
        run("perm Ann sentry.admin-notifications", "join Ann 1.2.3.4", "join Bob 1.2.3.5",
                "hold Bob 0 DIAMOND_SWORD,enchant=SHARPNESS:10");
        assertPrinted("[Bob] Sentry » Your item was removed because it contains unsafe enchantments",
                "[Ann] Sentry Alert » Sentry detected player Bob holding an item with unsafe non-vanilla enchantment!");
        assertTrue(server.getPlayer("Bob").getInventory().getItem(0).getEnchantments().isEmpty());
        // A water potion carrying an extra effect and an apple with a modified attribute are both
        // flagged, and the apple loses all its item meta.
        run("hold Bob 1 POTION,potion=minecraft:water,effect=SPEED", "hold Bob 2 GOLDEN_APPLE,attribute=MAX_HEALTH:1");
        assertPrinted("holding a non-vanilla unsafe potion!", "holding a non-vanilla not allowed item with modified attributes!");
        assertFalse(server.getPlayer("Bob").getInventory().getItem(2).hasItemMeta());
        // Sharpness 5 and a plain water potion stay within vanilla limits and are left alone.
        run("hold Bob 3 DIAMOND_SWORD,enchant=SHARPNESS:5", "hold Bob 4 POTION,potion=minecraft:water");
        assertNotPrinted("Your item was removed");
        // A dispenser is cancelled only for the potion carrying an extra effect, and the alert
        // names the block position.
        run("dispense SPLASH_POTION,potion=minecraft:water,effect=POISON", "dispense SPLASH_POTION,potion=minecraft:water");
        assertPrinted("dispenser: cancelled", "dispenser: fired", "[Ann] Sentry Alert » Sentry detected a unsafe potion thrown by a dispenser on 0 64 0");
    }

    @Test
    void itemControlAttributeThresholdAndBypass() throws IOException {
        set("modules/item-control.yml", "check-attributes.detect-every-attribute-modified-item", false);
        start();
        run("join Bob 1.2.3.5", "hold Bob 0 DIAMOND_SWORD,attribute=ATTACK_DAMAGE:5");
        assertNotPrinted("Your item was removed");
        run("hold Bob 0 DIAMOND_SWORD,attribute=ATTACK_DAMAGE:6");
        assertPrinted("Your item was removed");
        // The item-control bypass lets even an over-level enchantment through.
        run("perm Bob sentry.bypass.item-control", "hold Bob 0 DIAMOND_SWORD,enchant=SHARPNESS:10");
        assertNotPrinted("Your item was removed");
    }

    /**
     * Enables the shown-commands filter in the given mode, with a staff group that ties the kick
     * command to staff.kick, then prints each player's command list.
     */
    private void tabBlocker(String mode) throws IOException {
        set("modules/tab-complete-blocker.yml", "module-enabled", true);
        set("modules/tab-complete-blocker.yml", "restrict-shown-commands.mode", mode);
        set("modules/tab-complete-blocker.yml", "restrict-shown-commands.groups.staff",
                Map.of("permission", "staff.kick", "commands", List.of("kick")));
        start();
        run("perm Ann staff.kick", "join Ann 1.2.3.4", "join Bob 1.2.3.5", "commands Ann", "commands Bob");
    }

    @Test
    void tabCompleteBlockerShowsOnlyPermittedGroupsAndHidesSubCommands() throws IOException {
        tabBlocker("whitelist");
        // In whitelist mode, group commands appear only for holders of the group permission; help
        // is the one base command both players see.
        assertPrinted("[Ann commands] help, kick", "[Bob commands] help");
        // Bob's tab for /version is cancelled, while /sentry still completes its subcommands. The
        // world change schedules a resend of the list.
        run("tab Bob /version ", "tab Bob /sentry ", "world Bob nether", "wait 39");
        assertPrinted("[Bob tab cancelled]", "[Bob tab] lockdown");
        assertNotPrinted("[Bob commands]");
        // The resend lands on the wait that reaches 40, not on the one before.
        run("wait 1");
        assertPrinted("[Bob commands] help");
    }

    @Test
    void tabCompleteBlockerBlacklistStripsGroupsAndBypassSeesAll() throws IOException {
        set("modules/tab-complete-blocker.yml", "restrict-shown-commands.refresh-every.minute", true);
        tabBlocker("blacklist");
        // In blacklist mode, Bob, who lacks staff.kick, keeps kick but loses help. Ann, who holds
        // it, loses kick.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Bob commands]") && l.contains("kick") && !l.contains("help")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Ann commands]") && !l.contains("kick") && l.contains("sentry")));
        // The tab-complete bypass shows the full list and leaves version completion uncancelled.
        run("perm Cat sentry.bypass.tab-complete-blocker", "join Cat 1.2.3.6", "commands Cat", "tab Cat /version ");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Cat commands]") && l.contains("help")));
        assertNotPrinted("[Cat tab cancelled]");
        // With refresh-every.minute on, the lists are resent on the wait of 20.
        run("wait 20");
        assertPrinted("[Bob commands]", "[Cat commands]");
    }

    @Test
    void opProtectionDeopsUnlistedOpsAndLeavesListedOnes() throws IOException {
        // The first start and stop make the next start a non-first run, so the scan punishes
        // unlisted OPs instead of adopting them.
        start();
        server.stop();
        set("modules/op-protection.yml", "allowed-op-users", List.of("Ann"));
        start();
        // The scan repeats every 10 ticks, so a wait of 10 covers a pass; the listed Ann keeps OP.
        run("join Ann 1.2.3.4", "join Bob 1.2.3.5", "op Ann", "op Bob", "wait 10");
        assertPrinted("[Bob kicked] You are not allowed to be an operator on this server.",
                "[Sentry] OP Protection module is enabled. Player Bob tried to get OP but is not allowed to.");
        // Bob loses OP because auto-remove-op is on by default, and the on-detect punishment kicks
        // him.
        assertFalse(server.isOp("Bob"));
        assertTrue(server.getPlayer("Ann").isOp());
        assertNotPrinted("[Ann kicked]");
    }

    @Test
    void opProtectionAdoptsOpsOnTheFirstRun() {
        start();
        // On a first run the scan lists Ann at once instead of punishing her.
        run("op Ann", "join Ann 1.2.3.4", "wait 10");
        assertTrue(read("modules/op-protection.yml").getStringList("allowed-op-users").contains("Ann"));
        // The explanatory messages are scheduled 40 ticks after adoption, so they only appear
        // after a further wait of 40.
        run("wait 40");
        assertPrinted("[Ann] Sentry » Hey! It seems that is your first time running Sentry on this server");
        assertNotPrinted("[Ann kicked]");
    }

    @Test
    void securityPatchesCancelMinecartsPunishNoAddressAndDeadCommands() {
        start();
        // A player with no address joins. The minecart is cancelled and reported immediately,
        // while the address kick waits for a delayed check.
        run("perm Ann sentry.admin-notifications", "join Ann 1.2.3.4", "minecart Ann", "join Nul none", "wait 19");
        assertPrinted("minecart by Ann: cancelled", "[Ann] Sentry Alert » Blocking command block minecart");
        assertNotPrinted("[Nul kicked]");
        // The address kick lands on the wait that reaches 20.
        run("wait 1");
        assertPrinted("[Nul kicked] You joined without a valid address.");
        // Commands from a dead player are cancelled, so the /sentry reply never appears.
        run("die Ann", "chat Ann /sentry");
        assertNotPrinted("Running Sentry");
    }

    @Test
    void securityPatchesSwitchedOffLetEverythingThrough() throws IOException {
        set("modules/security-patches.yml", "null-address-patcher.enabled", false);
        set("modules/security-patches.yml", "cancel-commands-when-dead", false);
        set("modules/security-patches.yml", "remove-command-block-minecart", false);
        start();
        run("join Ann 1.2.3.4", "minecart Ann", "join Nul none", "wait 20", "die Ann", "chat Ann /sentry");
        assertPrinted("minecart by Ann: placed", "[Ann] Sentry » Running Sentry");
        assertNotPrinted("[Nul kicked]");
    }

    @Test
    void adminNotificationsReachAdminsConsoleAndDiscordInTheirMode() throws IOException {
        // Sets up the Discord webhook target before start, so alerts also reach the web log.
        discord();
        start();
        run("perm Ann sentry.admin-notifications", "perm Ann sentry.command.notifications", "join Ann 1.2.3.4",
                "join Bob 1.2.3.5", "minecart Bob", "wait 1");
        // The alert reaches the admin and the console but not Bob, who lacks
        // sentry.admin-notifications.
        assertPrinted("[Ann] Sentry Alert » Blocking command block minecart", "[Sentry] Blocking command block minecart");
        assertNotPrinted("[Bob] Sentry Alert");
        // The webhook receives the same alert, recorded by the local web endpoint.
        assertTrue(web.stream().anyMatch(l -> l.startsWith("[discord] :bell: New notification! | Blocking command block minecart")), web::toString);
        // Switching the mode to ACTION_BAR moves the same alert to the action bar.
        run("chat Ann /sentry notifications mode ACTION_BAR", "minecart Bob");
        assertPrinted("[Ann actionbar] Sentry Alert » Blocking command block minecart");
        // Toggling notifications off stops all in-game alerts for Ann.
        run("chat Ann /sentry notifications toggle", "minecart Bob");
        assertNotPrinted("Sentry Alert");
    }
}
