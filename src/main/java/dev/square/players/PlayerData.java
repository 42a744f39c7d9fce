/*
 * Per-player record stored in the static sessions map, keyed by Player. forPlayer is a plain map
 * lookup and returns null for a player with no stored record; nothing shown here adds records to
 * the map.
 */
package dev.square.players;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerData {

    public static HashMap<Player, PlayerData> sessions = new HashMap<>();

    public static PlayerData forPlayer(Player player) {
        return sessions.get(player);
    }

    private final Player player;
    private List entries;

    // Constructor for creating a new record
    public PlayerData(Player player) {
        this.player = player;
    }

    public List getEntries() {
        return entries;
    }

    public Player getPlayer() {
        return player;
    }

}
