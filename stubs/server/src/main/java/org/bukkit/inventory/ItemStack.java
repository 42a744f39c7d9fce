// Stand-in for the Paper server API: a stack of items.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = type.name().contains("POTION") || type == Material.TIPPED_ARROW ? new PotionMeta() : new ItemMeta();
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public Map<Enchantment, Integer> getEnchantments() { return meta.getEnchants(); }
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { meta.addEnchant(enchantment, level, true); }
    public boolean hasItemMeta() { return !meta.getAsString().equals("{}"); }
    /**
     * Paper returns a copy that takes effect only through setItemMeta, while this stub returns the
     * stored meta, so edits apply at once.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return type + " x " + amount + (hasItemMeta() ? " " + meta.getAsString() : "");
    }
}
