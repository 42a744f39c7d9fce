// Stand-in for the Paper server API: the extra data of a potion or tipped arrow (base potion, custom effects).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class PotionMeta extends ItemMeta {
    private final List<String> effects = new ArrayList<>();
    private String potion;

    public boolean hasCustomEffects() { return !effects.isEmpty(); }

    // Stand-in setters for the console: a potion key (minecraft:water) and an effect name (speed).
    public void setBasePotion(String key) { potion = key.contains(":") ? key : "minecraft:" + key; }
    public void addCustomEffect(String effect) { effects.add(effect.contains(":") ? effect : "minecraft:" + effect.toLowerCase()); }

    @Override
    protected void addTags(List<String> tags) {
        super.addTags(tags);
        if (potion != null) {
            tags.add("Potion:\"" + potion + "\"");
        }
        if (!effects.isEmpty()) {
            tags.add("CustomPotionEffects:" + list(effects.stream().map(e -> "{id:\"" + e + "\"}").toList()));
        }
    }
}
