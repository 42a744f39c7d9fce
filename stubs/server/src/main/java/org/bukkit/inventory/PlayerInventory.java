// Stand-in for the Paper server API: a player's inventory (slots 0-8 are the hotbar).
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] items = new ItemStack[41];
    private int held;

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }
}
