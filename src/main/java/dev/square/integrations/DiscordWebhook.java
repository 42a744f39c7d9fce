/*
 * Sends plugin messages to a Discord channel as a single embed. simpleSend builds the JSON body on
 * the calling thread, then posts it either immediately or on an asynchronous scheduler task.
 * Failures are only logged, so a broken webhook never interrupts the caller.
 */
package dev.square.integrations;

import dev.square.Sentry;
import dev.square.util.DebugLog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.md_5.bungee.api.ChatColor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DiscordWebhook {

    /**
     * Each type carries the embed colour number that simpleSend writes into the embed.
     */
    public enum MessageType {
        NORMAL(0x3498DB),
        NOTIFICATION(0xE67E22);

        private final int color;

        MessageType(int color) {
            this.color = color;
        }
    }

    /**
     * Posts one embed to the webhook-url of integrations.yml, at once or asynchronously.
     */
    public static void simpleSend(String title, String description, MessageType type, boolean now) {
        JSONObject embed = new JSONObject();
        // Ampersand codes are first converted to section-sign codes and then stripped, so both
        // kinds of formatting are removed and the embed shows plain text.
        embed.put("title", ChatColor.stripColor(DebugLog.colorize(title)));
        embed.put("description", ChatColor.stripColor(DebugLog.colorize(description)));
        embed.put("color", type.color);
        JSONArray embeds = new JSONArray();
        embeds.add(embed);
        JSONObject json = new JSONObject();
        json.put("embeds", embeds);
        Runnable post = () -> {
            try {
                // The URL is read from integrations.yml when the post runs, so an edited URL takes
                // effect on the next send. A missing or malformed URL throws inside the try and is
                // logged.
                HttpRequest request = HttpRequest.newBuilder(URI.create(Integrations.integrations.getString("discord.settings.webhook-url")))
                        .timeout(Duration.ofSeconds(10))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json.toJSONString()))
                        .build();
                int status = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                // Integer division keeps the hundreds digit: 204 gives 2 and passes silently,
                // while 404 gives 4 and is logged.
                if (status / 100 != 2) Sentry.log("&cDiscord webhook answered HTTP " + status);
            } catch (Exception e) {
                Sentry.log("&cCould not send the Discord webhook: " + e);
            }
        };
        // With now set, the post runs on the calling thread and can block it for up to ten
        // seconds.
        if (now) {
            post.run();
        } else {
            Sentry.getScheduler().runTaskAsynchronously(post);
        }
    }
}
