/*
 * Holds one client's display name, config section key, plugin channels, and whether it is a
 * vanilla-style entry with no channels of its own to listen on.
 */
package dev.square.checks;

import java.util.Collections;
import java.util.List;

/* Simple class to hold a client signature */
public class ClientSignature {
    private final String name;
    private final String configKey;
    private final List<String> channels;
    private final boolean vanilla;

    public ClientSignature(String name, List<String> channel, String configKey, boolean vanilla) {
        this.name = name;
        this.configKey = configKey;
        // The list constructor stores the caller's list as given.
        this.channels = channel;
        this.vanilla = vanilla;
    }

    public ClientSignature(String name, String channel, String configKey, boolean vanilla) {
        this.name = name;
        this.configKey = configKey;
        // A single channel is wrapped in a one-element list, so both constructors expose the same
        // List shape to callers.
        this.channels = Collections.singletonList(channel);
        this.vanilla = vanilla;
    }

    public String getConfigKey() {
        return this.configKey;
    }

    public String getName() {
        return this.name;
    }

    public boolean isVanilla() {
        return this.vanilla;
    }

    public List<String> getChannels() {
        return this.channels;
    }
}
