// Stand-in for the Paper server API: the console's stand-in actions, doing what a client or the world would do.
package standin;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.*;

/**
 * Turns console lines into simulated client and world input. The first word picks the action.
 * join, perm, wait, dispense and ping need no player, the other known words need the named player
 * online, and any other first word makes run return false. Each simulated event goes through the
 * plug-in manager via call, and the outcome, such as whether it was cancelled, is printed. item
 * builds an ItemStack from a comma-separated spec, and an option value splits at its last colon,
 * so attribute=armor:2 adds 2 to GENERIC_ARMOR.
 */
public final class Actions {
    private Actions() {
    }

    // Runs the line if it is a stand-in action; false if it is not one.
    public static boolean run(Server server, String line) throws IOException {
        String[] w = line.trim().split(" +");
        if (w[0].matches("join|perm|wait|dispense|ping")) {
            switch (w[0]) {
                case "join" -> join(server, w[1], w[2]);
                case "perm" -> server.addPermission(w[1], w[2]);
                case "wait" -> server.tick(Integer.parseInt(w[1]));
                case "dispense" -> {
                    Block block = new Block(new Location(server.getWorld("world"), 0, 64, 0));
                    BlockDispenseEvent event = call(server, new BlockDispenseEvent(block, item(w[1])));
                    server.print("dispenser: " + (event.isCancelled() ? "cancelled" : "fired " + event.getItem()));
                }
                default -> server.print("ping from " + w[1] + ": "
                        + (call(server, new PaperServerListPingEvent(InetAddress.getByName(w[1]))).isCancelled() ? "no answer" : "answered"));
            }
        } else if (!w[0].matches("quit|chat|tab|brand|channel|hold|minecart|commands|world|die")) {
            return false;
        } else if (server.getPlayer(w[1]) == null) {
            server.print("No player named " + w[1] + " is online");
        } else {
            act(server, server.getPlayer(w[1]), w, line.split(" ", 3));
        }
        return true;
    }

    private static void act(Server server, Player player, String[] w, String[] rest) throws IOException {
        String name = player.getName();
        switch (w[0]) {
            case "quit" -> {
                server.removePlayer(player);
                server.print(name + " left the game");
            }
            case "chat" -> player.chat(rest[2]);
            case "tab" -> tab(server, player, rest[2]);
            case "brand" -> {
                // The payload is the brand's length as a VarInt, then the brand in UTF-8.
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                byte[] brand = rest[2].getBytes(StandardCharsets.UTF_8);
                int n = brand.length;
                for (; n > 0x7F; n >>>= 7) {
                    payload.write(n & 0x7F | 0x80);
                }
                payload.write(n);
                payload.write(brand);
                server.getMessenger().dispatchIncomingMessage(player, "minecraft:brand", payload.toByteArray());
            }
            case "channel" -> {
                call(server, new PlayerRegisterChannelEvent(player, w[2]));
                server.getMessenger().dispatchIncomingMessage(player, w[2], new byte[0]);
            }
            case "hold" -> {
                int slot = Integer.parseInt(w[2]);
                player.getInventory().setItem(slot, item(w[3]));
                call(server, new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot));
                player.getInventory().setHeldItemSlot(slot);
                ItemStack held = player.getInventory().getItem(slot);
                server.print("[" + name + " holds] " + (held == null ? "nothing" : held));
            }
            case "minecart" -> {
                Vehicle minecart = new Vehicle(EntityType.MINECART_COMMAND, player.getLocation());
                server.print("minecart by " + name + ": " + (call(server, new VehicleCreateEvent(minecart)).isCancelled() ? "cancelled" : "placed"));
            }
            case "commands" -> player.updateCommands();
            case "world" -> player.teleport(new Location(server.getWorld(w[2]), 0.5, 64, 0.5));
            default -> {
                player.setHealth(0);
                server.print(name + " died");
            }
        }
    }

    private static void join(Server server, String name, String ip) throws IOException {
        InetSocketAddress address = ip.equals("none") ? null : new InetSocketAddress(InetAddress.getByName(ip), 50000);
        Player player = new Player(server, name, address, new Location(server.getWorld("world"), 0.5, 64, 0.5));
        server.addPlayer(player);
        PlayerJoinEvent event = call(server, new PlayerJoinEvent(player, "§e" + name + " joined the game"));
        if (event.getJoinMessage() != null) {
            server.print(event.getJoinMessage());
        }
    }

    // A "/command args" buffer gets the command's completions; anything else gets none.
    private static void tab(Server server, Player player, String buffer) {
        String[] words = buffer.split(" ", -1);
        PluginCommand command = buffer.startsWith("/") ? server.getPluginCommand(words[0].substring(1)) : null;
        List<String> offers = new ArrayList<>();
        if (command != null && words.length > 1) {
            offers.addAll(command.tabComplete(player, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length)));
        }
        TabCompleteEvent event = call(server, new TabCompleteEvent(player, buffer, offers));
        String name = player.getName();
        server.print(event.isCancelled() ? "[" + name + " tab cancelled]" : "[" + name + " tab] " + String.join(", ", event.getCompletions()));
    }

    private static <E extends Event> E call(Server server, E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    // MATERIAL[,enchant=NAME:LEVEL][,potion=minecraft:water][,effect=NAME][,attribute=NAME:AMOUNT]
    public static ItemStack item(String spec) {
        String[] parts = spec.split(",");
        ItemStack item = new ItemStack(Material.valueOf(parts[0].toUpperCase()));
        ItemMeta meta = item.getItemMeta();
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            String[] v = kv[1].split(":(?=[^:]*$)");
            String attribute = v[0].toUpperCase().replaceFirst("^(?!GENERIC_)", "GENERIC_");
            switch (kv[0]) {
                case "enchant" -> meta.addEnchant(Enchantment.getByName(v[0]), Integer.parseInt(v[1]), true);
                case "potion" -> ((PotionMeta) meta).setBasePotion(kv[1]);
                case "effect" -> ((PotionMeta) meta).addCustomEffect(kv[1]);
                case "attribute" -> meta.addAttributeModifier(Attribute.valueOf(attribute),
                        new AttributeModifier(v[0].toLowerCase(), Double.parseDouble(v[1]), AttributeModifier.Operation.ADD_NUMBER));
                default -> throw new IllegalArgumentException("Unknown item option " + kv[0]);
            }
        }
        return item;
    }
}
