// Stand-in for the Paper server API: whoever sends commands and receives messages.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public abstract class CommandSender {
    public abstract String getName();
    public abstract void sendMessage(String message);
    public abstract boolean hasPermission(String permission);
    public abstract boolean isOp();

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            CommandSender.this.sendMessage(BaseComponent.toPlainText(components));
        }
    }
}
