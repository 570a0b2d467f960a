// Stand-in for Simple Voice Chat's sound packet.
package de.maxhenkel.voicechat.voice.common;

import java.util.UUID;

/**
 * Holds the fields only, with no byte serialization, which Simple Voice Chat's packets have for
 * the network.
 */
public abstract class SoundPacket<T extends SoundPacket<T>> {
    private final UUID channelId;
    private final UUID sender;
    private final byte[] data;
    private final long sequenceNumber;
    private final String category;

    protected SoundPacket(UUID channelId, UUID sender, byte[] data, long sequenceNumber, String category) {
        this.channelId = channelId;
        this.sender = sender;
        this.data = data;
        this.sequenceNumber = sequenceNumber;
        this.category = category;
    }

    public UUID getChannelId() {
        return channelId;
    }

    public UUID getSender() {
        return sender;
    }

    public byte[] getData() {
        return data;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public String getCategory() {
        return category;
    }
}
