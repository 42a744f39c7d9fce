// Stand-in for the Paper server API: a block in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public record Block(Location getLocation) {
    public World getWorld() { return getLocation.getWorld(); }
}
