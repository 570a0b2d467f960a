// Stand-in for Simple Voice Chat's player-attached sound packet.
package de.maxhenkel.voicechat.voice.common;

import java.util.UUID;

public class PlayerSoundPacket extends SoundPacket<PlayerSoundPacket> {
    private final float distance;

    public PlayerSoundPacket(UUID channelId, UUID sender, byte[] data, long sequenceNumber, float distance, String category) {
        super(channelId, sender, data, sequenceNumber, category);
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
