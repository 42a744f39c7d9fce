/*
 * Holds one tab group from config: its key, its required permission and the command list reference
 * passed in, which is stored without copying.
 */
package dev.square.checks;

import java.util.List;

public class CommandRule {
  private final String name;
  private final String permission;
  final List commands;

  public CommandRule(String name, String permission, List commands) {
    this.name = name;
    this.permission = permission;
    this.commands = commands;
  }

  public String getPermission() {
    return permission;
  }

  public List getCommands() {
    return commands;
  }
}
