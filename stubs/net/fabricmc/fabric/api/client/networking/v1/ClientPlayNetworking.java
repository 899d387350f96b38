// Stand-in for Fabric API's ClientPlayNetworking: the local client's receivers, and sending to the server as the local player.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** False (and nothing changes) when the id already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        // Fabric also throws IllegalArgumentException when no S2C payload type is registered for
        // the id; this stub does not check.
        synchronized (RECEIVERS) { return RECEIVERS.putIfAbsent(type.id(), handler) == null; }
    }

    /** Encodes with the C2S codec, decodes, and hands it to the server receiver as the local player. */
    public static void send(class_8710 payload) {
        class_3222 player = standin.Host.getLocalClient();
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.Impl.C2S.roundTrip(payload, player.method_5682().method_30611()));
    }

    /** Host side: a decoded payload from the server, run at once (the client thread is the caller's). */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> h;
        synchronized (RECEIVERS) { h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id()); }
        if (h == null) return;
        h.receive(payload, new Context() {
            public class_310 client() { return class_310.method_1551(); }
            public class_746 player() { return class_310.method_1551().field_1724; }
        });
    }

    public static void clear() { synchronized (RECEIVERS) { RECEIVERS.clear(); } }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
        class_746 player();
    }
}
