package cobblemon.battlehub.integration;

import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.network.CarbonChatMessagePayload;

import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.event.events.CarbonChatEvent;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Carbon Chat bridge: channel messages reach the players' chat component. Only called when the
 * carbonchat mod is loaded, so no Carbon class is touched otherwise.
 */
public final class CarbonIntegration {

    /** The running server, whose players get the messages; players chat only once it has started. */
    private static MinecraftServer server;

    private CarbonIntegration() {}

    public static void register() {
        // Only the latest started server is kept, so a restart in the same process sends to the
        // new player list.
        ServerLifecycleEvents.SERVER_STARTED.register(started -> server = started);
        CarbonChatProvider.carbonChat().eventHandler().subscribe(CarbonChatEvent.class, event -> {
            // Only the value part of the channel key is compared, so the configured ids carry no
            // namespace.
            String channel = event.chatChannel().key().value();
            boolean global = channel.equals(ChatConfig.globalChannelId);
            // Messages of other channels (staff, party, ...) stay out of the hub chat.
            if (!global && !channel.equals(ChatConfig.localChannelId)) return;
            // The component, with the sender's name as prefix, is serialized once here and not
            // once per player.
            String json = GsonComponentSerializer.gson().serialize(
                    Component.text(event.sender().username() + ": ").append(event.message()));
            // Carbon may fire from a chat thread; sending happens on the server thread.
            MinecraftServer target = server;
            target.execute(() -> {
                // Every online player gets the message. The global flag tells the two accepted
                // channels apart.
                for (class_3222 player : target.method_3760().method_14571()) {
                    ServerPlayNetworking.send(player, new CarbonChatMessagePayload(json, global));
                }
            });
        });
    }
}
