// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the play registries exist; Fabric's configuration-phase registries are absent.
 */
public interface PayloadTypeRegistry<B extends class_2540> {
    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    static PayloadTypeRegistry<class_9129> playS2C() { return Impl.S2C; }
    static PayloadTypeRegistry<class_9129> playC2S() { return Impl.C2S; }

    /** The stand-in registry; the host encodes and decodes every payload through it. */
    final class Impl implements PayloadTypeRegistry<class_9129> {
        public static final Impl S2C = new Impl("S2C"), C2S = new Impl("C2S");
        private final String side;
        private final Map<class_2960, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

        private Impl(String side) { this.side = side; }

        @Override
        public synchronized <T extends class_8710> class_8710.class_9155<? super class_9129, T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            if (codecs.containsKey(id.id())) throw new IllegalArgumentException("Packet type " + id + " is already registered (" + side + ")!");
            codecs.put(id.id(), codec);
            return new class_8710.class_9155<>(id, codec);
        }

        /**
         * Fabric has no clear; its registrations stay for the game's lifetime.
         */
        public synchronized void clear() { codecs.clear(); }

        /** Encodes the payload with its registered codec into a fresh buffer and decodes it again; every byte must be read. */
        @SuppressWarnings("unchecked")
        public <T extends class_8710> T roundTrip(T payload, class_5455 registries) {
            class_2960 id = payload.method_56479().id();
            class_9139<? super class_9129, T> codec;
            synchronized (this) { codec = (class_9139<? super class_9129, T>) codecs.get(id); }
            if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered (" + side + ")");
            ByteBuf raw = Unpooled.buffer();
            try {
                class_9129 buf = new class_9129(raw, registries);
                codec.encode(buf, payload);
                T out = codec.decode(buf);
                if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread (" + side + ")");
                return out;
            } finally {
                raw.release();
            }
        }
    }
}
