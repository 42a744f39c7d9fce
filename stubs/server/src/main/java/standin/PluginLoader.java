// Stand-in for the Paper server API: a plug-in jar's class loader; classes in the jar always come from the jar.
package standin;

import java.io.File;
import java.net.*;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader extends URLClassLoader {
    public final Server server;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final Logger logger;
    public JavaPlugin plugin;
    public volatile boolean enabled;

    public PluginLoader(Server server, File jar, PluginDescriptionFile description) throws MalformedURLException {
        super(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        this.server = server;
        this.description = description;
        dataFolder = new File(jar.getParentFile(), description.getName());
        logger = server.newLogger(description.getName());
    }

    // Child-first for the jar's classes (fresh static state on every start), the parent for the rest.
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && findResource(name.replace('.', '/') + ".class") != null) {
                c = findClass(name);
            }
            if (c == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
