// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): the basic codecs, with vanilla's wire forms (VarInt-prefixed UTF-8 strings).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

public interface class_9135 {
    class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(class_2540::writeVarLong, class_2540::readVarLong);
    class_9139<ByteBuf, String> field_48554 = method_56364(32767);

    /** string(maxLength). */
    static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return class_9139.method_56437((buf, s) -> class_2540.writeString(buf, s, maxLength), buf -> class_2540.readString(buf, maxLength));
    }

    /** toList: a VarInt count, then the elements. */
    static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.method_56437((buf, list) -> {
            class_2540.writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int n = class_2540.readVarInt(buf);
            // A count that is negative or larger than the bytes left is rejected; Minecraft's
            // toList checks the count only against a maximum size.
            if (n < 0 || n > buf.readableBytes()) throw new DecoderException("Invalid list size " + n);
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}
