package dev.square.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.inventory.ItemStack;

public class NbtUtil {

    /**
     * Reads a string tag from the item's SNBT, e.g. Potion in {Potion:"minecraft:water"}; null when absent.
     */
    public static String getString(ItemStack item, String tag) {
        Matcher m = Pattern.compile("[{,]" + Pattern.quote(tag) + ":\"([^\"]*)\"").matcher(item.getItemMeta().getAsString());
        return m.find() ? m.group(1) : null;
    }
}
