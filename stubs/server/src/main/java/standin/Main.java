// Stand-in for the Paper server API: runs the server in the working folder, 20 ticks a second, console lines from stdin.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    // `wait <ticks>` pauses the queue of console lines; `stop` or the end of stdin stops the server.
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        boolean echo = System.console() == null;
        Server server = new Server(new File("."), out::println);
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                in.lines().forEach(lines::add);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        int waiting = 0;
        while (!server.isStopped()) {
            for (String line; waiting == 0 && !server.isStopped() && (line = lines.poll()) != null; ) {
                if (echo && !line.isBlank()) {
                    server.print("> " + line);
                }
                if (line.trim().startsWith("wait ")) {
                    waiting = Integer.parseInt(line.trim().substring(5).trim());
                } else if (!line.isBlank() && !line.startsWith("#")) {
                    server.console(line);
                }
            }
            server.tick(1);
            waiting = Math.max(0, waiting - 1);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
        System.exit(0);
    }
}
