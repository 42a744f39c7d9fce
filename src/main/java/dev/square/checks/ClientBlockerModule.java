/*
 * Detects client mods and loaders from the plugin-message channels a client registers, and
 * punishes them according to per-client config sections. onLoad fills the shared static signature
 * list. It then registers an incoming channel handler for every channel of each non-vanilla
 * signature, plus the brand channel. If "old-method" is enabled, it also registers the
 * channel-registration listener. handleDetection is the shared entry point: it records what was
 * found for a player and runs the configured punishment when that client is set to block. The
 * static lists are read by the listeners, so loadClientSignatures must run before any detection
 * can match.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.compat.ServerCompat;
import dev.square.events.PluginMessage;
import dev.square.modules.ModuleManager;
import dev.square.modules.SentryModule;
import dev.square.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ClientBlockerModule extends SentryModule {
    /**
     * The brand channel is registered separately because no signature lists it.
     */
    public static String brandChannel = "minecraft:brand";
    private final String notice = "Hey you! Yes, you! Decoding the plugin, yeah?" +
            "Well, you're not allowed by me to do that, but who's gonna stop you, right?" +
            "Just consider helping me pay my rent pls! donate.example/author :)";

    /**
     * Rebuilt by loadClientSignatures. Iteration keeps insertion order, so ClientRegisterListener
     * reports the earliest signature that matches.
     */
    public static ArrayList<ClientSignature> clients = new ArrayList<>();
    /**
     * Maps a player UUID to a comma-joined list of detected client names. Nothing in this class
     * removes entries.
     */
    public static HashMap<UUID, String> detectedClients = new HashMap<>();

    public ClientBlockerModule() {
        super(new File(SentryModule.getModulesFolder(), "client-blocker.yml"), "client-blocker");
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onLoad() {
        this.logInfo("Registering all client blocking packets...");
        // With "dont-register-channels" set, the method returns before signatures load. In that
        // case no channels are registered and the old-method listener is not registered either.
        if(getConfig().getBoolean("dont-register-channels"))  {
            return;
        }

        loadClientSignatures();
        if(DebugLog.isDebugEnabled()) {
            // In debug mode, logs every signature with its vanilla flag, including the ones
            // skipped below.
            clients.forEach(c -> this.logInfo("Registering client " + c.getName() + " - " + c.isVanilla()));
        }

        // Vanilla client is also listed as a signature, but their channels are not a thing.
        clients.stream()
                .filter(c -> !c.isVanilla())
                .forEach(signature -> {
                    // Each channel of each signature gets its own new PluginMessage handler
                    // instance.
                    signature.getChannels().forEach(channel -> Bukkit.getServer().getMessenger()
                            .registerIncomingPluginChannel(Sentry.getInstance(), channel,
                                    new PluginMessage()));
                });

        Bukkit.getServer().getMessenger().registerIncomingPluginChannel(Sentry.getInstance(),
                brandChannel, new PluginMessage());

        // Old method - Register on PlayerRegisterChannel
        if(getConfig().getBoolean("old-method", false)) {
            // "old-method" defaults to false, so the channel-registration listener is opt-in.
            Bukkit.getPluginManager().registerEvents(new ClientRegisterListener(this), Sentry.getInstance());
        }
    }

    /**
     * The section passed in is the client's own config section, looked up by its config key. It
     * must hold a "block" flag and an "on-detect" subsection.
     */
    public static void handleDetection(@Nonnull ConfigurationSection section, ClientSignature signature, Player player) {
        // The first detection starts from "Minecraft". LabyMod then gives "Minecraft, LabyMod",
        // and a later Badlion hit gives "Minecraft, LabyMod, Badlion Client". A repeated detection
        // appends the name again.
        var detectedCurrently = detectedClients.getOrDefault(player.getUniqueId(), "Minecraft");
        detectedClients.put(player.getUniqueId(), detectedCurrently + ", " + signature.getName());
        // The detection is recorded before this check, so clients that are not set to block are
        // still listed.
        if(!section.getBoolean("block")) {
            return;
        }

        // The punishment comes from the client's "on-detect" subsection, and the reason text names
        // the matched client.
        ModuleManager.runPunishment(section.getConfigurationSection("on-detect"),
                player, "Player " + player.getName() + " detected using client "
                        + signature.getName() + "!");
    }

    /**
     * Clearing first means calling this again replaces the list instead of adding duplicates.
     */
    public void loadClientSignatures() {
        clients.clear();

        // Third-Party Mod Client Signatures, detected by their plugin channels
        clients.add(new ClientSignature("Journey Map", "worldinfo:world_id", "journeymap", false));
        clients.add(new ClientSignature("5Zig", "the5zigmod:5zig_set", "5zig", false));
        clients.add(new ClientSignature("LabyMod", "labymod3:main", "labymod", false));
        clients.add(new ClientSignature("Better Sprinting Mod", "bsm:settings", "bettersprintingmod", false));
        // Multi-channel signatures use the list constructor, and a match on any one of their
        // channels counts.
        clients.add(new ClientSignature("Badlion Client", Arrays.asList("badlion:modapi", "badlion:timers", "badlion:mods"), "badlion", false));
        clients.add(new ClientSignature("World Downloader Mod", "wdl:init", "world_downloader", false));
        clients.add(new ClientSignature("Configured Mod", "configured:play", "configuredmod", false));
        clients.add(new ClientSignature("Caelus", "caelus:main", "caelus", false));
        clients.add(new ClientSignature("FastWorkbench Mod", "fastbench:channel", "fastworkbenchmod", false));
        clients.add(new ClientSignature("Placebo Mod", "placebo:placebo", "placebo", false));
        clients.add(new ClientSignature("Modernfix", "modernfix:main", "modernfix", false));
        clients.add(new ClientSignature("Architectury API", "architectury:network", "architecturyapi", false));
        clients.add(new ClientSignature("Curios", "curios:", "curios", false));
        clients.add(new ClientSignature("AppleSkin", Arrays.asList("appleskin:sync", "appleskin:saturation"), "appleskin", false));

        // Third-Party Modern Mods Signatures, detected by plugin channels
        if(ServerCompat.modern) {
            clients.add(new ClientSignature("Distant Horizons", "distant_horizons:message", "distant-horizons", false));
            clients.add(new ClientSignature("Xaero's Minimap", "xaerominimap:main", "xaero-minimap", false));
            clients.add(new ClientSignature("Xaero's World Map", "xaeroworldmap:main", "xaero-worldmap", false));
            clients.add(new ClientSignature("Jade", "jade:networking", "jade", false));
            clients.add(new ClientSignature("Just Enough Items (JEI)", "jei:channel", "just-enough-items", false));
            clients.add(new ClientSignature("Simple Voice Chat", "voicechat:secret", "simple-voice-chat", false));
            clients.add(new ClientSignature("Essential Mod", "essential:", "essential-mod", false));
        }

        // Mod Loaders & Mod-Like Clients, no channels to scan but still listed as client signatures
        clients.add(new ClientSignature("Lunar Client", "lunarclient", "lunarclient", true));

        // Modloaders & Vanilla Client
        clients.add(new ClientSignature("Vanilla", "vanilla", "vanilla", true));
        // Vanilla-flagged entries hold placeholder channel strings. onLoad and
        // ClientRegisterListener both skip them, so nothing in these files registers or matches
        // those strings.
        clients.add(new ClientSignature("Rift", "rift", "rift", true));
        clients.add(new ClientSignature("Liteloader", "liteloader", "liteloader", true));
        clients.add(new ClientSignature("Forge", "forge", "forge", true));
        clients.add(new ClientSignature("NeoForge", "neoforge", "neoforge", true));
        clients.add(new ClientSignature("Fabric", "fabric", "fabric", true));
    }
}
