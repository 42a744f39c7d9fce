// Stand-in for the Paper server API: a vehicle is being placed.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Extends Event directly here, unlike Bukkit, where it extends VehicleEvent.
 */
public class VehicleCreateEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private boolean cancelled;

    public VehicleCreateEvent(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() { return vehicle; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
