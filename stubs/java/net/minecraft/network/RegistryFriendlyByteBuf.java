// Stand-in for Minecraft's network buffer: the reads and writes the payloads use, over a growable byte array.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.UUID;

public class RegistryFriendlyByteBuf {
    private ByteBuffer buffer = ByteBuffer.allocate(64);

    private ByteBuffer room(int bytes) {
        if (buffer.remaining() < bytes) {
            buffer = ByteBuffer.allocate(buffer.capacity() * 2 + bytes).put(buffer.flip());
        }
        return buffer;
    }

    /** Switches from writing to reading what was written. */
    public void flip() {
        // The game's buffer keeps separate read and write indexes instead.
        buffer.flip();
    }

    public void writeInt(int value) {
        room(4).putInt(value);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public void writeDouble(double value) {
        room(8).putDouble(value);
    }

    public double readDouble() {
        return buffer.getDouble();
    }

    public void writeUUID(UUID value) {
        room(16).putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
