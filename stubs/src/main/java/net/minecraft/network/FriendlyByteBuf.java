// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Buffers bytes in its own growing array, not a Netty ByteBuf, and offers only VarInt and UTF-8
 * string calls.
 */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " >= writerIndex " + writerIndex);
        return data[readerIndex++] & 0xFF;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { put(value & 0x7F | 0x80); value >>>= 7; }
        put(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            int b = get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value) {
        // The game throws EncoderException here instead.
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public String readUtf() {
        int len = readVarInt();
        if (len < 0 || len > writerIndex - readerIndex) throw new IndexOutOfBoundsException("Bad string length " + len);
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        return s;
    }
}
