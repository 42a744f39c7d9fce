// Stand-in for the Paper server API: the sounds that can be played.
package org.bukkit;

public enum Sound {
    ENTITY_CHICKEN_EGG, ITEM_SHIELD_BREAK
}
