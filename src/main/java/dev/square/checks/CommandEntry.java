/*
 * Describes one blocked command: its name, aliases, refusal message and bypass permission. matches
 * decides whether typed text names it.
 */
package dev.square.checks;

import java.util.List;

public class CommandEntry {
    private final String name;
    private final String errorMessage;
    private final String bypassPermission;
    private final List<String> aliases;

    public CommandEntry(String name, String errorMessage, String bypassPermission, List<String> aliases) {
        this.name = name;
        this.errorMessage = errorMessage;
        this.bypassPermission = bypassPermission;
        this.aliases = aliases;
    }

    public String getName() {
        return this.name;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getBypassPermission() {
        return this.bypassPermission;
    }

    /**
     * One leading slash is stripped, and the rest is compared case-insensitively with the name,
     * then with each alias. With name pl, both /PL and pl match, but pl now does not, because the
     * whole string is compared.
     */
    public boolean matches(String command) {
        String typed = command.startsWith("/") ? command.substring(1) : command;
        return typed.equalsIgnoreCase(this.name) || this.aliases.stream().anyMatch(typed::equalsIgnoreCase);
    }
}
