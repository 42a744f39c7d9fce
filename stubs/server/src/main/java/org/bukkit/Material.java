// Stand-in for the Paper server API: item and block types (a small set).
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, DISPENSER, ARROW, BOW, DIAMOND_SWORD, NETHERITE_SWORD, DIAMOND_CHESTPLATE, POTION, SPLASH_POTION,
    LINGERING_POTION, TIPPED_ARROW, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, TOTEM_OF_UNDYING;

    /** The type named in any case, or null for an unknown name. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
