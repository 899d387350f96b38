// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a Netty buffer with the VarInt/string helpers.
// It is a view over the given buffer's memory with its own indices (Netty's public DuplicatedByteBuf).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    /**
     * Indices here are separate from the parent's, so writes through this buffer leave the
     * parent's writer index unchanged, while Minecraft's PacketByteBuf delegates every call and
     * moves the parent's indices.
     */
    public class_2540(ByteBuf parent) { super(parent); }

    public static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte(v);
    }
    public static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new DecoderException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public static void writeVarLong(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
    }
    public static long readVarLong(ByteBuf buf) {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new DecoderException("VarLong too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public static void writeString(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }
    public static String readString(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len < 0 || len > maxLength * 3 || len > buf.readableBytes()) throw new DecoderException("Invalid string length " + len);
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        if (s.length() > maxLength) throw new DecoderException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public class_2540 method_10814(String s) { writeString(this, s, 32767); return this; }
    public String method_19772() { return readString(this, 32767); }
    public class_2540 method_52964(boolean v) { writeBoolean(v); return this; }
    public class_2540 method_53002(int v) { writeInt(v); return this; }
    public class_2540 method_52974(long v) { writeLong(v); return this; }
}
