// Stand-in for the Paper server API: the server console, holding every permission; messages print as they are.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { server.print(message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public boolean isOp() { return true; }
}
