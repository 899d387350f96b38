// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): a player's or the console's command source.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    /** A source for the player, or for the console when player is null. */
    public class_2168(MinecraftServer server, class_3222 player) { this.server = server; this.player = player; }

    public class_3222 method_44023() { return player; }
    public MinecraftServer method_9211() { return server; }
    public boolean method_9259(int level) { return player != null ? player.method_5687(level) : true; }

    /** sendFeedback: to the player's chat or the console log. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get()); }
    /** sendError: the message in red. */
    public void method_9213(class_2561 message) { send(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061)); }

    /**
     * Feedback ignores broadcastToOps; Minecraft may also relay it to other ops.
     */
    private void send(class_2561 text) {
        if (player != null) player.method_7353(text, false);
        else server.getConsoleMessages().add(text.getString());
    }
}
