/*
 * Holds three independent patch switches from security-patches.yml. On load it reports each switch
 * that is off, then registers a single PatchListener that consults these switches on each event.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.SentryModule;

import java.io.File;

import org.bukkit.Bukkit;

public class SecurityPatchesModule extends SentryModule {

  public SecurityPatchesModule() {
    super(new File(getModulesFolder(), "security-patches.yml"), "security-patches");
  }

  @Override
  public int getConfigVersion() {
    return 1;
  }

  /**
   * Reads null-address-patcher.enabled, the switch for the missing-address check on join.
   */
  public final boolean isNullAddressPatcherEnabled() {
    return getConfig().getBoolean("null-address-patcher.enabled");
  }

  public final boolean isCancelCommandsWhenDead() {
    return getConfig().getBoolean("cancel-commands-when-dead");
  }

  public final boolean isRemoveCommandBlockMinecart() {
    return getConfig().getBoolean("remove-command-block-minecart");
  }

  @Override
  public void onLoad() {
    if (!isNullAddressPatcherEnabled()) {
      logSubModuleDisabled("Null Address Patcher");
    }
    if (!isCancelCommandsWhenDead()) {
      logSubModuleDisabled("Cancel Commands when Dead");
    }
    if (!isRemoveCommandBlockMinecart()) {
      logSubModuleDisabled("Remove Command Block Minecarts");
    }
    // The listener is registered even when every switch is off, because it rereads the flags on
    // each event.
    logInfo("Registering events");
    Bukkit.getPluginManager().registerEvents(new PatchListener(this), Sentry.getInstance());
  }
}
