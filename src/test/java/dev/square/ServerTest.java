/*
 * Sets up and drives one plug-in test. Before each test the jar named by the sentry.jar system
 * property is copied into a fresh temporary server folder. A test then edits configuration files
 * with set, starts a Server with start, and runs console lines with run. It checks what the server
 * printed through assertPrinted and assertNotPrinted. All server output lands in the shared list
 * out and all WebServices output lands in web, and both servers are stopped after each test.
 */
package dev.square;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import standin.WebServices;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built plug-in jar in the stand-in server on a temporary folder, as a server owner would.
 */
public abstract class ServerTest {
    /**
     * JUnit gives each test its own empty folder and removes it afterwards, so no file carries
     * over from one test to the next.
     */
    @TempDir
    protected Path dir;
    protected Server server;
    /**
     * The list is synchronized because the server and its scheduler threads can add lines while
     * the test thread reads them.
     */
    protected final List<String> out = Collections.synchronizedList(new ArrayList<>());
    /** What the outside servers' stand-in printed: the Discord posts. */
    protected final List<String> web = Collections.synchronizedList(new ArrayList<>());
    /**
     * This stays null unless a test calls startServices, which is why stopServer checks for null.
     */
    protected WebServices services;
    protected String webUrl;

    @BeforeEach
    void installPlugin() throws IOException {
        Files.createDirectories(dir.resolve("plugins"));
        // Files.copy fails if the target already exists, which cannot happen here because the
        // folder is new for each test.
        Files.copy(Path.of(System.getProperty("sentry.jar")), dir.resolve("plugins/Sentry.jar"));
    }

    @AfterEach
    void stopServer() {
        // The null checks cover tests that fail before starting. A second stop is harmless because
        // Server.stop returns early once stopped.
        if (server != null) server.stop();
        if (services != null) services.stop();
    }

    /** Starts the outside servers' stand-in on a free port: vpnapi key KEY, VPN 10.8.0.0/16, proxy 9.9.9.9. */
    protected void startServices(String newestVersion) throws IOException {
        int port;
        // Port 0 makes the operating system choose a free port, which is read and then released
        // for WebServices to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        services = new WebServices(port, "KEY", newestVersion, List.of("10.8.0.0/16"), List.of("9.9.9.9"), web::add);
        webUrl = "http://127.0.0.1:" + port;
    }

    /** Switches the Discord integration on, pointed at the stand-in. */
    protected void discord() throws IOException {
        // Reporting 1.0.0, the jar's own version, as the newest version means the update check
        // finds nothing newer.
        startServices("1.0.0");
        set("integrations.yml", "discord.enabled", true);
        set("integrations.yml", "discord.settings.webhook-url", webUrl + "/webhook");
    }

    protected void start() {
        out.clear();
        // A new Server is built on each start because a stopped Server stays stopped. Output is
        // cleared first so assertions only see this run.
        server = new Server(dir.toFile(), out::add);
        server.start();
    }

    protected void restart() {
        // The folder is kept across a restart, so files written by the first run, such as
        // plugin-data.yml, are read by the second.
        server.stop();
        start();
    }

    /** Sets a value in plugins/Sentry/[file], starting from the jar's copy when the file isn't there yet. */
    protected void set(String file, String path, Object value) throws IOException {
        File target = dir.resolve("plugins/Sentry/" + file).toFile();
        YamlConfiguration yaml;
        if (target.exists()) {
            yaml = YamlConfiguration.loadConfiguration(target);
        } else {
            // The default file is looked up in the jar by its bare name, so
            // "modules/op-protection.yml" reads the jar entry "op-protection.yml".
            try (JarFile jar = new JarFile(System.getProperty("sentry.jar"))) {
                yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(
                        jar.getInputStream(jar.getEntry(target.getName())), StandardCharsets.UTF_8));
            }
            // This creates plugins/Sentry and any subfolder such as modules, so save has somewhere
            // to write.
            target.getParentFile().mkdirs();
        }
        // In Bukkit's configuration API a null value removes the key, which StartIT uses to delete
        // an entry.
        yaml.set(path, value);
        yaml.save(target);
    }

    protected YamlConfiguration read(String file) {
        // The file is read from disk on every call, so the result includes whatever the plug-in
        // wrote since the last read.
        return YamlConfiguration.loadConfiguration(dir.resolve("plugins/Sentry/" + file).toFile());
    }

    /** Runs console lines, after clearing what was printed before. */
    protected void run(String... lines) {
        // Clearing first means a following assertPrinted only matches output from these lines or
        // from later ticks.
        out.clear();
        for (String line : lines) server.console(line);
    }

    protected void assertPrinted(String... texts) {
        for (String text : texts) {
            assertTrue(printed(text), () -> "'" + text + "' not printed in:\n" + String.join("\n", out));
        }
    }

    protected void assertNotPrinted(String text) {
        assertFalse(printed(text), () -> "'" + text + "' printed in:\n" + String.join("\n", out));
    }

    private boolean printed(String text) {
        // Streaming a synchronized list still needs a manual lock on the list. The match is by
        // substring, not by whole line.
        synchronized (out) {
            return out.stream().anyMatch(line -> line.contains(text));
        }
    }
}
