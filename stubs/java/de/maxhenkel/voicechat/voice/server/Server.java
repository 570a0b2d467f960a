// Stand-in for Simple Voice Chat's voice server: a proximity packet goes to the other players of the speaker's
// level within voice distance; broadcast keeps what each player was sent (standing for the network send).
package de.maxhenkel.voicechat.voice.server;

import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.voice.common.PlayerSoundPacket;
import de.maxhenkel.voicechat.voice.common.PlayerState;
import de.maxhenkel.voicechat.voice.common.SoundPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class Server {
    public record Sent(ServerPlayer player, SoundPacket<?> packet) {
    }

    public final List<Sent> sent = new ArrayList<>();

    public void processProximityPacket(PlayerState state, ServerPlayer player, byte[] data, long sequenceNumber, String codec) {
        double distance = Voicechat.SERVER_CONFIG.voiceChatDistance.get();
        List<ServerPlayer> listeners = new ArrayList<>();
        for (ServerPlayer other : player.serverLevel().players()) {
            if (other != player && other.position().distanceTo(player.position()) <= distance) {
                listeners.add(other);
            }
        }
        PlayerSoundPacket packet = new PlayerSoundPacket(player.getUUID(), player.getUUID(), data, sequenceNumber, (float) distance, null);
        broadcast(listeners, packet, player, state, null, codec);
    }

    public void broadcast(Collection<ServerPlayer> players, SoundPacket<?> packet, ServerPlayer sender, PlayerState senderState, UUID group, String codec) {
        for (ServerPlayer player : players) {
            sent.add(new Sent(player, packet));
        }
    }
}
