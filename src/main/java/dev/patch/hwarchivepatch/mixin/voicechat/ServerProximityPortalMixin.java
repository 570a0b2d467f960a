/*
 * Adds portal relaying to proximity voice. The wrapper around the broadcast call in
 * processProximityPacket first performs the normal broadcast. It then looks up the sender's relay
 * targets in PortalVoiceRelay. Each listener whose target lies within the packet's distance gets
 * its own LocationSoundPacket placed at the target position, sent through the shadowed broadcast.
 */
package dev.patch.hwarchivepatch.mixin.voicechat;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.maxhenkel.voicechat.voice.common.LocationSoundPacket;
import de.maxhenkel.voicechat.voice.common.PlayerSoundPacket;
import de.maxhenkel.voicechat.voice.common.PlayerState;
import de.maxhenkel.voicechat.voice.common.SoundPacket;
import de.maxhenkel.voicechat.voice.server.Server;

import dev.patch.hwarchivepatch.voicechat.PortalVoiceRelay;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * 近距离语音应当经传送门传播
 */
@Mixin(value = Server.class, remap = false)
public abstract class ServerProximityPortalMixin {
    
    /**
     * Calling this directly does not re-enter the wrapper, because the wrapper only covers the
     * call site inside processProximityPacket.
     */
    @Shadow
    public abstract void broadcast(Collection<ServerPlayer> players, SoundPacket<?> packet, @Nullable ServerPlayer sender, @Nullable PlayerState senderState, @Nullable UUID group, String codec);
    
    @WrapOperation(
        method = "processProximityPacket",
        at = @At(
            value = "INVOKE",
            target = "Lde/maxhenkel/voicechat/voice/server/Server;broadcast(Ljava/util/Collection;Lde/maxhenkel/voicechat/voice/common/SoundPacket;Lnet/minecraft/server/level/ServerPlayer;Lde/maxhenkel/voicechat/voice/common/PlayerState;Ljava/util/UUID;Ljava/lang/String;)V"
        )
    )
    private void hwarchivepatch$alsoThroughPortals(
        Server instance,
        Collection<ServerPlayer> players,
        SoundPacket<?> packet,
        @Nullable ServerPlayer sender,
        @Nullable PlayerState senderState,
        @Nullable UUID group,
        String codec,
        Operation<Void> original
    ) {
        // The original send always runs first, so normal proximity hearing is unaffected even when
        // no relay applies.
        original.call(instance, players, packet, sender, senderState, group, codec);
        // Without a sender there is no UUID for the target lookup.
        if (sender == null) return;
        List<PortalVoiceRelay.Target> targets = PortalVoiceRelay.targetsOf(sender.getUUID());
        if (targets.isEmpty()) return;
        // 只转发带距离的包
        float distance;
        // Any other SoundPacket type stops here, after the normal broadcast only.
        if (packet instanceof PlayerSoundPacket playerPacket) {
            distance = playerPacket.getDistance();
        } else if (packet instanceof LocationSoundPacket locationPacket) {
            distance = locationPacket.getDistance();
        } else {
            return;
        }
        for (PortalVoiceRelay.Target target : targets) {
            // 不转出超出传播距离的声音
            if (target.distance() > distance) continue;
            // The listener is looked up by UUID in the player list. It is skipped if not currently
            // present.
            ServerPlayer listener = sender.server.getPlayerList().getPlayer(target.listener());
            if (listener == null) continue;
            // The copy keeps channel, sender, data, sequence number, category and the original
            // distance, but takes the target position. For example, a target distance of 20
            // against a packet distance of 48 is relayed, while 60 would have been skipped above.
            LocationSoundPacket throughPortal = new LocationSoundPacket(
                packet.getChannelId(), packet.getSender(),
                target.position(), packet.getData(),
                packet.getSequenceNumber(), distance, packet.getCategory()
            );
            // A one-element list sends the copy to that listener alone, with sender state, group
            // and codec passed on unchanged.
            broadcast(List.of(listener), throughPortal, sender, senderState, group, codec);
        }
    }
    
    
}
