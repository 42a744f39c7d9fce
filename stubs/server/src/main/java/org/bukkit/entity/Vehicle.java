// Stand-in for the Paper server API: a vehicle entity such as a minecart.
package org.bukkit.entity;

import org.bukkit.Location;

public record Vehicle(EntityType getType, Location getLocation) {
}
