// Stand-in for the Paper server API: loads, enables and disables plug-ins and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

import standin.PluginLoader;

public class PluginManager {
    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    // Reads the jar's plugin.yml and creates its main class through a class loader of the jar's own.
    public Plugin loadPlugin(File jar) throws Exception {
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            description = new PluginDescriptionFile(file.getInputStream(file.getJarEntry("plugin.yml")));
        }
        server.getLogger().info("Loading " + description.getFullName());
        ClassLoader loader = new PluginLoader(server, jar, description);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        return plugin;
    }

    /**
     * Unlike Paper, this fires no PluginEnableEvent.
     */
    public void enablePlugin(Plugin plugin) {
        PluginLoader loader = (PluginLoader) plugin.getClass().getClassLoader();
        if (!loader.enabled) {
            loader.enabled = true;
            try {
                ((JavaPlugin) plugin).onEnable();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
                disablePlugin(plugin);
            }
        }
    }

    /**
     * Unlike Paper, this fires no PluginDisableEvent.
     */
    public void disablePlugin(Plugin plugin) {
        PluginLoader loader = (PluginLoader) plugin.getClass().getClassLoader();
        if (loader.enabled) {
            server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).onDisable();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
            }
            loader.enabled = false;
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    // Registers the listener's @EventHandler methods, each for the event class it takes.
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, while Paper also picks up
        // inherited public handlers. Unlike Paper, a listener of a disabled plug-in is accepted
        // without an exception.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    // Calls the handlers in priority order, LOWEST first; a handler's exception is printed.
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), e instanceof InvocationTargetException i ? i.getCause() : e);
            }
        }
    }
}
