// Stand-in for the Paper server API: a connected player; what it is sent prints as "[<name>] text".
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.*;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final Server server;
    private final String name;
    private final InetSocketAddress address;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private double health = 20;

    public Player(Server server, String name, InetSocketAddress address, Location location) {
        this.server = server;
        this.name = name;
        this.address = address;
        this.location = location;
    }

    @Override public String getName() { return name; }
    /**
     * This is always the offline-mode UUID built from the name, while an online-mode server gives
     * the account's UUID.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public InetSocketAddress getAddress() { return address; }
    @Override public boolean isOp() { return server.isOp(name); }
    public void setOp(boolean op) { server.setOp(name, op); }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(name, permission); }
    public boolean isOnline() { return server.getPlayer(name) == this; }
    public boolean isDead() { return health <= 0; }
    public void setHealth(double health) { this.health = health; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public PlayerInventory getInventory() { return inventory; }
    @Override public void sendMessage(String message) { show(name, message); }
    /**
     * Both playSound methods do nothing here.
     */
    public void playSound(Location location, String sound, float volume, float pitch) { }
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    private void show(String tag, String text) {
        for (String line : String.valueOf(text).split("\n", -1)) {
            server.print("[" + tag + "] " + line);
        }
    }

    /**
     * Unlike Paper, this fires no PlayerTeleportEvent, so no listener can cancel the move, and it
     * returns true every time.
     */
    public boolean teleport(Location to) {
        World from = getWorld();
        location = to;
        if (!from.equals(to.getWorld())) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    /**
     * Unlike Paper, this fires neither PlayerKickEvent nor PlayerQuitEvent.
     */
    public void kickPlayer(String reason) {
        if (isOnline()) {
            server.removePlayer(this);
            show(name + " kicked", reason);
        }
    }

    // "/..." is a command: PlayerCommandPreprocessEvent, then dispatched unless cancelled.
    public void chat(String text) {
        // Unlike Paper, plain chat fires no chat event here.
        if (!text.startsWith("/")) {
            server.print("<" + name + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, text);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            server.dispatchCommand(this, event.getMessage().substring(1));
        }
    }

    // Sends the server's command list, as cut by PlayerCommandSendEvent listeners.
    public void updateCommands() {
        if (isOnline()) {
            PlayerCommandSendEvent event = new PlayerCommandSendEvent(this, new ArrayList<>(server.getCommandNames()));
            server.getPluginManager().callEvent(event);
            show(name + " commands", String.join(", ", event.getCommands()));
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            show(type == ChatMessageType.ACTION_BAR ? name + " actionbar" : name, BaseComponent.toPlainText(components));
        }
    }
}
