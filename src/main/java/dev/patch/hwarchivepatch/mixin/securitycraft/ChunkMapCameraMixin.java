package dev.patch.hwarchivepatch.mixin.securitycraft;

import net.geforcemods.securitycraft.entity.camera.SecurityCamera;
import net.geforcemods.securitycraft.misc.BlockEntityTracker;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
* When a chunk is ready to send, also send it to players whose security camera,
* or a camera viewed through a frame, keeps that chunk tracked.
*/
@Mixin(value = ChunkMap.class, priority = 1500)
public abstract class ChunkMapCameraMixin {

    @Shadow @Final
    ServerLevel level;

    @Shadow
    private static void markChunkPendingToSend(ServerPlayer player, LevelChunk chunk) {
        // Shadow bodies are replaced by ChunkMap's own method, so this line never executes.
        throw new AssertionError();
    }

    /**
     * At HEAD, camera viewers are marked before ChunkMap's own handling of the ready chunk.
     */
    @Inject(method = "onChunkReadyToSend", at = @At("HEAD"))
    private void hwarchivepatch$sendChunksToCameras(final LevelChunk chunk, CallbackInfo ci) {

        final ChunkPos chunkPos = chunk.getPos();
        // Only players in this ChunkMap's level are checked, matching the level the chunk belongs
        // to.
        for (ServerPlayer player : level.players()) {
            if (hwarchivepatch$cameraWantsChunk(player, chunkPos)) {
                markChunkPendingToSend(player, chunk);
            }
        }
    }

    /**
     * The player's active camera is checked first; frame-viewed cameras in the player's level are
     * queried only when that camera does not cover pos.
     */
    private static boolean hwarchivepatch$cameraWantsChunk(final ServerPlayer player, final ChunkPos pos) {
        // The camera the player is currently viewing through
        if (player.getCamera() instanceof SecurityCamera cam
                && cam.getCameraChunks().contains(pos))
            return true;

        // Cameras in the player's level that are viewed through frames
        return !BlockEntityTracker.FRAME_VIEWED_SECURITY_CAMERAS.getBlockEntitiesWithCondition(player.level(),
            cameraBE -> cameraBE.shouldKeepChunkTracked(player, pos.x, pos.z)).isEmpty();
    }
}
