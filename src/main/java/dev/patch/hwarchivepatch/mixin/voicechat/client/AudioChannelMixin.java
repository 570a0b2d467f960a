/*
 * Replaces the read of Minecraft.level inside writeToSpeaker with the local player's own
 * clientLevel. It falls back to the original field read when the player or its level is null. With
 * require = 0, loading does not fail if that field read is absent from the target method.
 */
package dev.patch.hwarchivepatch.mixin.voicechat.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.maxhenkel.voicechat.voice.client.AudioChannel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * 写入扬声器时使用玩家所在的{@link ClientLevel}，而非Minecraft.level<br>
 * 玩家不存在时回退到原值
 */
@Mixin(value = AudioChannel.class, remap = false)
public abstract class AudioChannelMixin {
    
    @WrapOperation(
        method = "writeToSpeaker",
        at = @At(
            value = "FIELD",
            target = "Lnet/minecraft/client/Minecraft;level:Lnet/minecraft/client/multiplayer/ClientLevel;"
        ),
        require = 0
    )
    private ClientLevel hwarchivepatch$realLevel(Minecraft minecraft, Operation<ClientLevel> original) {
        LocalPlayer player = minecraft.player;
        if (player != null) {
            ClientLevel playerLevel = player.clientLevel;
            if (playerLevel != null) return playerLevel;
        }
        return original.call(minecraft);
    }
    
}
