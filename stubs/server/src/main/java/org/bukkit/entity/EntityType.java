// Stand-in for the Paper server API: entity types (a small set).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, MINECART, MINECART_COMMAND
}
