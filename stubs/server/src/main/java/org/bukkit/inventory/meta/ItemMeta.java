// Stand-in for the Paper server API: an item's extra data (enchantments, attribute modifiers), readable as SNBT.
package org.bukkit.inventory.meta;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.*;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();

    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Here, replacing an enchantment's level returns false even though the level changes,
        // while Paper returns true whenever the stored level differs.
        return (ignoreLevelRestriction || level <= enchantment.getMaxLevel()) && enchants.put(enchantment, level) == null;
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return modifiers.isEmpty() ? null : LinkedHashMultimap.create(modifiers);
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.put(attribute, modifier);
    }

    // The item's tags, e.g. {Enchantments:[{id:"minecraft:sharpness",lvl:10s}]}.
    public String getAsString() {
        List<String> tags = new ArrayList<>();
        addTags(tags);
        return "{" + String.join(",", tags) + "}";
    }

    protected void addTags(List<String> tags) {
        if (!enchants.isEmpty()) {
            tags.add("Enchantments:" + list(enchants.entrySet().stream().map(e -> "{id:\"" + e.getKey() + "\",lvl:" + e.getValue() + "s}").toList()));
        }
        if (!modifiers.isEmpty()) {
            tags.add("AttributeModifiers:" + list(modifiers.entries().stream().map(e -> "{AttributeName:\"minecraft:"
                    + e.getKey().name().toLowerCase().replaceFirst("_", ".") + "\",Amount:" + e.getValue().getAmount()
                    + "d,Name:\"" + e.getValue().getName() + "\",Operation:" + e.getValue().getOperation().ordinal() + "}").toList()));
        }
    }

    protected static String list(List<String> elements) {
        return "[" + String.join(",", elements) + "]";
    }
}
