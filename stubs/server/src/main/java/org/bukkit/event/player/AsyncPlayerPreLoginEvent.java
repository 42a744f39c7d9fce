// Stand-in for the Paper server API: a player is logging in (never fired by the stand-in).
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
}
