// Stand-in for the Paper server API: a dispenser is about to fire an item.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseEvent extends Event implements Cancellable {
    private final Block block;
    private ItemStack item;
    private boolean cancelled;

    public BlockDispenseEvent(Block block, ItemStack item) {
        this.block = block;
        this.item = item;
    }

    public Block getBlock() { return block; }
    /**
     * Paper returns a copy of the item, while this stub returns the stored stack itself.
     */
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
