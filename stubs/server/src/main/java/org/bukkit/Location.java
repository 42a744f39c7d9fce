// Stand-in for the Paper server API: a position in a world.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {
    public int getBlockX() { return (int) Math.floor(getX); }
    public int getBlockY() { return (int) Math.floor(getY); }
    public int getBlockZ() { return (int) Math.floor(getZ); }

    @Override
    public String toString() {
        return "Location{world=" + getWorld.getName() + ",x=" + getX + ",y=" + getY + ",z=" + getZ + "}";
    }
}
