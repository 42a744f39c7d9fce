/*
 * Reads the server name and Minecraft version once and turns the version into threshold flags that
 * other classes read as static fields.
 */
package dev.square.server;

import org.bukkit.Bukkit;

public class ServerInfo {

    public static String serverSoftware;
    public static String minecraftVersion;
    public static boolean tabCompleteSupported;
    public static boolean atLeast1_8_8;
    public static boolean atLeast1_10;
    public static boolean atLeast1_13;

    public static void init() {
        serverSoftware = Bukkit.getName();
        // The Bukkit version looks like a Minecraft version followed by a hyphen and a build
        // suffix, and only the part before the first hyphen is kept.
        minecraftVersion = Bukkit.getBukkitVersion().split("-")[0];
        // "1.20.4" gives 12004
        String[] parts = (minecraftVersion + ".0.0").split("\\.");
        int version = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        atLeast1_8_8 = version >= 10808;
        atLeast1_10 = version >= 11000;
        atLeast1_13 = version >= 11300;
        tabCompleteSupported = atLeast1_8_8;
    }
}
