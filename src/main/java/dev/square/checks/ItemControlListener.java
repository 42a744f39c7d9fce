/*
 * Enforces item-control rules at two points. When a player switches hotbar slot, it inspects the
 * newly selected item. When a dispenser fires, it inspects potions. For held items, the first
 * failing test picks the config section that decides notification, message and replacement, and
 * the slot is then overwritten. A dispensed unsafe potion is cancelled, announced if configured,
 * and emptied.
 */
package dev.square.checks;

import dev.square.modules.ModuleManager;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;

class ItemControlListener implements Listener {
    final ItemControlModule module;

    ItemControlListener(ItemControlModule module) {
        this.module = module;
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        var player = event.getPlayer();
        if(module.canBypass(player))
            return;
        var inventory = player.getInventory();
        // The item is read from the slot being switched to, not the one being left.
        var item = inventory.getItem(event.getNewSlot());

        if(item == null)
            return;

        // Only this combined guard reads the enabled flags. Once any one check is on, all three
        // tests below are run.
        if (!module.isEnchantmentCheckEnabled() && !module.isPotionCheckEnabled() &&
                !module.isAttributeCheckEnabled()) {
            return;
        }

        ConfigurationSection checkSection = null;
        String logMessage = null;
        // The tests run in a fixed order: enchantments, then potions, then attributes. Only the
        // first hit decides which section applies.
        if(module.hasUnsafeEnchantment(item)) {
            checkSection = module.getEnchantmentSection();
            logMessage = "Sentry detected player " + player.getName() + " holding " +
                    "an item with unsafe non-vanilla enchantment!";
        } else if(module.isUnsafePotion(item)) {
            checkSection = module.getPotionSection();
            logMessage = "Sentry detected player " + player.getName() + " holding a non-vanilla unsafe potion!";
        } else if(module.hasModifiedAttributes(item)) {
            checkSection = module.getAttributeSection();
            logMessage = "Sentry detected player " + player.getName() + " holding " +
                    "a non-vanilla not allowed item with modified attributes!";
        } else {
            return;
        }

        // getConfigurationSection can return null when the section is missing from the file, so
        // the event is left alone and an error is logged.
        if(checkSection == null) {
            module.logError("Configuration section does not exist!");
            return;
        }

        var onDetectSection = checkSection.getConfigurationSection("on-detect");
        if (onDetectSection == null) {
            module.logError("Configuration section on-detect does not exist!");
            return;
        }

        if(checkSection.getBoolean("notify-admins")) {
            ModuleManager.notifyAdmins(logMessage);
        }

        // A missing "item-to-replace" defaults to "STONE".
        var itemToReplace = onDetectSection.getString("item-to-replace", "STONE");
        ItemStack itemStack;
        // With "remove" set, the slot is cleared and the replacement setting is ignored.
        if(onDetectSection.getBoolean("remove")) {
            itemStack = null;
        } else {
            // "item" rebuilds a stack of the same type and amount with no meta. For example, 3
            // potions with custom effects become 3 plain potions of that type, and enchantments
            // and attributes are dropped.
            if(itemToReplace.equalsIgnoreCase("item")) {
                itemStack = new ItemStack(item.getType(), item.getAmount());
            } else {
                // A name like "STONE" gives one stone. An unknown name gives null material, which
                // clears the slot.
                Material material = Material.matchMaterial(itemToReplace);
                itemStack = material == null ? null : new ItemStack(material);
            }
        }

        // The message text is the same whichever test matched.
        if(onDetectSection.getBoolean("message")) {
            ModuleManager.sendPlain(player, "Your item was removed because it contains unsafe enchantments, "
                    + "attributes or custom effects. Please contact server administrators if you believe this is an error.");
        }

        // Replace the item in the newly selected slot.
        inventory.setItem(event.getNewSlot(), itemStack);
    }

    /**
     * LOWEST priority lets the cancellation take effect before handlers at higher priorities run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockDispense(BlockDispenseEvent event) {
        // Dispenser detection defaults to on. It covers potions only, and only while the potion
        // check is enabled.
        if(!module.isDetectDispensers())
            return;

        var item = event.getItem();
        var block = event.getBlock();
        var location = event.getBlock().getLocation();

        if(module.isPotionCheckEnabled()) {
            if(module.isUnsafePotion(item)) {
                event.setCancelled(true);
                if (module.getPotionSection().getBoolean("notify-admins")) {
                    ModuleManager.notifyAdmins("Sentry detected a unsafe potion thrown by a dispenser on " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
                }

                // Any exception from playing the sound is swallowed, so the cancellation and item
                // removal below still happen.
                try {
                    block.getWorld().playSound(block.getLocation(), Sound.ITEM_SHIELD_BREAK, 1F, 1F);
                } catch (Exception ignored) { }
                // As well as cancelling the event, the dispensed item is swapped for air.
                event.setItem(new ItemStack(Material.AIR));
            }
        }
    }
}
