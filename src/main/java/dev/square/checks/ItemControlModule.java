/*
 * Holds the item-control config accessors and the three item tests used by the listener.
 * hasUnsafeEnchantment compares each enchantment level with its maximum. hasModifiedAttributes
 * flags attribute modifiers either by their presence alone or by an amount threshold.
 * isUnsafePotion flags water potions that carry custom effects, reading the NBT "Potion" tag and
 * PotionMeta. onLoad logs each disabled sub-check and registers the listener whatever the flags
 * are.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.SentryModule;
import dev.square.util.NbtUtil;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemControlModule extends SentryModule {
    public ItemControlModule() {
        super(new File(SentryModule.getModulesFolder(), "item-control.yml"), "item-control");
    }

    // Getters

    // Configuration

    public boolean isPotionCheckEnabled() {
        return getConfig().getBoolean("check-potions.enabled");
    }

    public boolean isEnchantmentCheckEnabled() {
        return getConfig().getBoolean("check-enchantments.enabled");
    }

    public boolean isAttributeCheckEnabled() {
        return getConfig().getBoolean("check-attributes.enabled");
    }

    public ConfigurationSection getPotionSection() {
        return getConfigurationSection("check-potions");
    }

    public ConfigurationSection getEnchantmentSection() {
        return getConfigurationSection("check-enchantments");
    }

    public ConfigurationSection getAttributeSection() {
        return getConfigurationSection("check-attributes");
    }

    /**
     * Defaults to true when the key is missing.
     */
    public boolean isDetectDispensers() {
        return getPotionSection().getBoolean("detect-dispensers-aswell", true);
    }

    /**
     * Defaults to true, in which case any modifier at all is flagged and the threshold is never
     * consulted.
     */
    public boolean isDetectEveryAttribute() {
        return getAttributeSection().getBoolean("detect-every-attribute-modified-item", true);
    }

    /**
     * Defaults to 5, and an amount must be strictly greater to count.
     */
    public int getAttributeThreshold() {
        return getAttributeSection().getInt("attribute-modifier-amount-threshold", 5);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onLoad() {
        if(!isPotionCheckEnabled()) {
            logSubModuleDisabled("Potion Check");
        }

        if(!isEnchantmentCheckEnabled()) {
            logSubModuleDisabled("Enchantments Check");
        }

        if(!isAttributeCheckEnabled()) {
            logSubModuleDisabled("Item Attributes Check");
        }

        this.logInfo("Registering events...");
        Bukkit.getServer().getPluginManager().registerEvents(new ItemControlListener(this),
                Sentry.getInstance());
    }

    public boolean hasUnsafeEnchantment(ItemStack item) {
        // An enchantment is unsafe only above its maximum level: Sharpness 6 with a maximum of 5
        // is flagged, while Sharpness 5 is not.
        return item.getEnchantments().entrySet().stream()
                .anyMatch(e -> e.getValue() > e.getKey().getMaxLevel());
    }

    public boolean hasModifiedAttributes(ItemStack item) {
        // Items without meta cannot carry modifiers, so they pass without the meta being created.
        if(!item.hasItemMeta())
            return false;

        var itemMeta = item.getItemMeta();
        var modifiedAttributes = itemMeta.getAttributeModifiers();
        if(modifiedAttributes == null || modifiedAttributes.isEmpty()) {
            return false;
        }

        if(isDetectEveryAttribute())
            return true;

        // With threshold 5, an amount of 5 passes and 5.5 is flagged. Negative amounts never
        // exceed a positive threshold.
        return modifiedAttributes.values().stream()
                .anyMatch(am -> am.getAmount() > getAttributeThreshold());
    }

    public boolean isUnsafePotion(ItemStack item) {
        // The lower-cased type name covers POTION, SPLASH_POTION and LINGERING_POTION;
        // TIPPED_ARROW is matched by its exact name.
        var type = item.getType().name().toLowerCase();
        if (!type.contains("potion") && !item.getType().name().equals("TIPPED_ARROW"))
            return false;

        try {
            // Both the raw "Potion" tag and the meta are read. A result of true needs the tag to
            // equal "minecraft:water" and the meta to hold custom effects, so any other base
            // potion with custom effects passes.
            var potionName = NbtUtil.getString(item, "Potion");
            var potion = (PotionMeta) item.getItemMeta();

            if (potion == null) return false;

            // Only water-based potions that carry custom effects count as unsafe.
            if (potionName == null || !potionName.equals("minecraft:water") || !potion.hasCustomEffects())
                return false;
        } catch (Exception ex) {
            // Any exception, for example meta that is not PotionMeta, treats the item as safe.
            return false;
        }

        // Reached only for a water potion that carries custom effects.
        return true;
    }
}
