// Stand-in for the Paper server API: a client asks for the server-list entry; cancelled means no answer.
package com.destroystokyo.paper.event.server;

import java.net.InetAddress;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PaperServerListPingEvent extends Event implements Cancellable {
    private final InetAddress address;
    private boolean cancelled;

    public PaperServerListPingEvent(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() { return address; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
