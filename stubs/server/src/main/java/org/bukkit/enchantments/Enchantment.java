// Stand-in for the Paper server API: an enchantment and its highest vanilla level (a small table).
package org.bukkit.enchantments;

import java.util.*;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS", 5);
    public static final Enchantment PROTECTION = new Enchantment("PROTECTION", 4);
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING", 3);
    public static final Enchantment EFFICIENCY = new Enchantment("EFFICIENCY", 5);
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT", 2);
    public static final Enchantment POWER = new Enchantment("POWER", 5);
    public static final Enchantment MENDING = new Enchantment("MENDING", 1);
    private final String name;
    private final int maxLevel;

    private Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
        BY_NAME.put(name, this);
    }

    /**
     * Only the eight enchantments declared above are known here, so any other name gives null.
     */
    public static Enchantment getByName(String name) { return BY_NAME.get(name.toUpperCase()); }
    public String getName() { return name; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return "minecraft:" + name.toLowerCase(); }
}
