// Stand-in for the Paper server API: the server, its state (players, plug-ins, operators, permissions, tasks, commands) and its run.
package org.bukkit;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.*;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

import standin.*;

public class Server {
    private static final List<String> VANILLA = List.of("op", "deop", "kick", "stop", "help", "list", "give", "gamemode", "tp", "ban");
    private final File folder, opsFile;
    private final Consumer<String> out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private final Set<String> ops = new TreeSet<>(), permissions = new HashSet<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final Scheduler scheduler = new Scheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Logger logger = newLogger("Server");
    private volatile boolean stopped;

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        opsFile = new File(folder, "ops.txt");
    }

    // Loads and enables plugins/*.jar.
    public void start() {
        Bukkit.setServer(this);
        try {
            if (opsFile.exists()) {
                // Operators are read as plain names from ops.txt, unlike Paper, which keeps them
                // in ops.json.
                ops.addAll(Files.readAllLines(opsFile.toPath()));
            }
        } catch (IOException e) {
            logger.warning("Cannot read " + opsFile + ": " + e);
        }
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                Plugin plugin = pluginManager.loadPlugin(jar);
                plugin.getDescription().getCommands().forEach((name, info) -> {
                    PluginCommand command = new PluginCommand(name, plugin);
                    command.setUsage(String.valueOf(info == null ? "/<command>" : info.getOrDefault("usage", "/<command>")));
                    commands.putIfAbsent(name.toLowerCase(), command);
                });
                plugins.add(plugin);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Could not load " + jar, t);
            }
        }
        plugins.forEach(pluginManager::enablePlugin);
        logger.info("Done! For help, type \"help\"");
    }

    // Runs one console line on the calling thread: a stand-in action (see the README), `wait <ticks>` or a server command.
    public void console(String line) {
        try {
            if (!Actions.run(this, line)) {
                dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not run '" + line + "'", e);
        }
    }

    // Advances n ticks without sleeping; before each, waits for the async tasks already started.
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            scheduler.tick();
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        scheduler.shutdown();
        for (Plugin plugin : plugins) {
            try {
                ((PluginLoader) plugin.getClass().getClassLoader()).close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
        logger.info("Stopped");
    }

    public boolean isStopped() { return stopped; }
    public String getName() { return "Paper"; }
    public String getVersion() { return "git-Paper-496 (MC: 1.20.4)"; }
    public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    /**
     * Always false in this stub, unlike Paper, where online mode comes from the server's settings.
     */
    public boolean getOnlineMode() { return false; }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
    /**
     * Any name gives a new World here, unlike Paper, which gives null for a world that is not
     * loaded.
     */
    public World getWorld(String name) { return new World(name); }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Messenger getMessenger() { return messenger; }
    public Logger getLogger() { return logger; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    // Plug-in commands, then the vanilla op, deop, kick and stop (the other vanilla names are only listed).
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.trim().split(" +");
        String label = args[0].toLowerCase().substring(args[0].indexOf(':') + 1);
        args = Arrays.copyOfRange(args, 1, args.length);
        PluginCommand command = getPluginCommand(label);
        if (command != null) {
            return command.execute(sender, label, args);
        } else if (!VANILLA.contains(label)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        } else if (!sender.hasPermission("minecraft.command." + label)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
        } else if (label.matches("op|deop|kick") && args.length == 0) {
            sender.sendMessage("Usage: /" + label + " <player>");
        } else if (label.matches("op|deop")) {
            boolean op = label.equals("op");
            sender.sendMessage(isOp(args[0]) == op ? "Nothing changed. The player " + (op ? "already is" : "is not") + " an operator"
                    : "Made " + args[0] + (op ? " a server operator" : " no longer a server operator"));
            setOp(args[0], op);
        } else if (label.equals("kick")) {
            Player target = getPlayer(args[0]);
            String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Kicked by an operator";
            if (target != null) {
                target.kickPlayer(reason);
            }
            sender.sendMessage(target == null ? "No player was found" : "Kicked " + target.getName() + ": " + reason);
        } else if (label.equals("stop")) {
            sender.sendMessage("Stopping the server");
            stop();
        } else {
            // The other vanilla commands only log that they ran, unlike Paper, which carries them
            // out.
            logger.info(sender.getName() + " ran /" + commandLine.trim());
        }
        return true;
    }

    // Stand-in plumbing for the API classes and the stand-in actions.

    // Prints through the server's output, a line at a time, § colour codes stripped.
    public synchronized void print(String text) {
        for (String line : ChatColor.stripColor(String.valueOf(text)).split("\n", -1)) {
            out.accept(line.stripTrailing());
        }
    }

    // A logger printing "[<name>] message" (and any stack trace) through the server's output.
    public Logger newLogger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord r) {
                print("[" + name + "] " + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }
        };
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    // Operators are kept by name in ops.txt.
    public void setOp(String name, boolean op) {
        if (op ? ops.add(name.toLowerCase()) : ops.remove(name.toLowerCase())) {
            try {
                Files.write(opsFile.toPath(), ops);
            } catch (IOException e) {
                logger.warning("Cannot save " + opsFile + ": " + e);
            }
        }
    }

    // Standing for a permissions plug-in: an operator holds every permission, a player those given by name.
    public boolean hasPermission(String name, String permission) {
        return isOp(name) || permissions.contains((name + " " + permission).toLowerCase());
    }

    public void addPermission(String name, String permission) { permissions.add((name + " " + permission).toLowerCase()); }
    public void addPlayer(Player player) { players.put(player.getName().toLowerCase(), player); }
    public void removePlayer(Player player) { players.remove(player.getName().toLowerCase(), player); }

    // The names sent to players: the plug-ins' commands and the vanilla ones.
    public List<String> getCommandNames() {
        Set<String> names = new TreeSet<>(VANILLA);
        names.addAll(commands.keySet());
        return List.copyOf(names);
    }
}
