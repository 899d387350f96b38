// Stand-in for Fabric API's ServerPlayNetworking: a sent payload goes through its S2C codec to the player's record
// (and to the local client's receivers); client payloads reach the receiver registered for their id.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** False (and nothing changes) when the id already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        // Unlike Fabric API, which throws when the type's C2S codec has not been registered yet,
        // this registers the receiver without that check.
        synchronized (RECEIVERS) { return RECEIVERS.putIfAbsent(type.id(), handler) == null; }
    }

    public static void send(class_3222 player, class_8710 payload) {
        if (player.method_14239()) return;
        player.getReceivedPayloads().add(PayloadTypeRegistry.Impl.S2C.roundTrip(payload, player.method_5682().method_30611()));
        if (player == standin.Host.getLocalClient()) {
            ClientPlayNetworking.receive(PayloadTypeRegistry.Impl.S2C.roundTrip(payload, player.method_5682().method_30611()));
        }
    }

    /** Host side: a payload that arrived from the player's client (already decoded). Unknown ids are ignored. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> h;
        synchronized (RECEIVERS) { h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id()); }
        if (h == null || player.method_14239()) return;
        h.receive(payload, new Context() {
            public class_3222 player() { return player; }
        });
    }

    public static void clear() { synchronized (RECEIVERS) { RECEIVERS.clear(); } }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }
}
