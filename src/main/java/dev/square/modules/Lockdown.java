/*
 * Holds the lockdown flag and reason in static fields and mirrors them into the main config under
 * lockdown.enabled and lockdown.reason. enable and disable each save the config right away. The
 * static block loads the stored state on first use of the class, so Sentry.config must already be
 * set by onEnable.
 */
package dev.square.modules;

import dev.square.Sentry;
import dev.square.util.DebugLog;

import javax.annotation.Nullable;

public class Lockdown {

    public static final String DEFAULT_REASON = DebugLog.HIGHLIGHT + "Server is in lockdown mode, please wait.";

    private static boolean enabled;
    private static String reason;

    static {
        load();
    }

    public static void enable(@Nullable String customReason) {
        enabled = true;
        // A null or blank reason falls back to DEFAULT_REASON.
        reason = (customReason != null && !customReason.isBlank()) ? customReason : DEFAULT_REASON;
        save();
    }

    public static void disable() {
        enabled = false;
        reason = DEFAULT_REASON;
        save();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getReason() {
        // The reason is stored uncolored and translated on each read.
        return DebugLog.colorize(reason);
    }

    private static void save() {
        Sentry.config.set("lockdown.enabled", enabled);
        Sentry.config.set("lockdown.reason", reason);
        Sentry.getInstance().saveConfig();
    }

    public static void load() {
        enabled = Sentry.config.getBoolean("lockdown.enabled", false);
        reason = Sentry.config.getString("lockdown.reason", DEFAULT_REASON);
    }

}
