/*
 * Lets players in other dimensions see Sable sub-levels through portals. Both shouldLoad hooks and
 * the tick hook go through hwarchivepatch$watching, which accepts a player if Immersive Portals
 * reports them watching the chunk column under the position in this level's dimension, or if a
 * portal near them leads into this dimension close to the position. The HEAD hook decides outright
 * for players outside this level, while the RETURN hook can only turn a false result into true.
 * The tick hook adds newly watching cross-dimension players to each sub-level's tracking set and
 * sends them a full sync.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.IPMcHelper;
import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;

@Mixin(value = SubLevelTrackingSystem.class, remap = false, priority = 900)
public abstract class SubLevelPortalWatcherMixin {
    /**
     * Serves twice: as the search radius around the player, and squared (16384) as the largest
     * allowed squared distance between a portal's destination and the object.
     */
    private static final double PORTAL_RANGE = 128;

    @Shadow
    @Final
    private ServerLevel level;

    @Shadow
    private void sendFullSync(ServerPlayer player, ServerSubLevel subLevel, @Nullable CustomPacketPayload warp) {
    }

    @Inject(method = "shouldLoad", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$otherDimensionWatchers(final Player player, final Vector3dc pos, final CallbackInfoReturnable<Boolean> cir) {
        // Cancels the original check for players in another dimension, whose own coordinates say
        // nothing about this level; the answer then comes only from the portal test.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.serverLevel() != this.level) {
            cir.setReturnValue(this.hwarchivepatch$watching(serverPlayer, pos));
        }
    }

    @Inject(method = "shouldLoad", at = @At("RETURN"), cancellable = true)
    private void hwarchivepatch$sameDimensionPortalWatchers(final Player player, final Vector3dc pos, final CallbackInfoReturnable<Boolean> cir) {
        // A true result from the original check stands; only a false one gets the portal test.
        if (cir.getReturnValue() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (this.hwarchivepatch$watching(serverPlayer, pos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void hwarchivepatch$addPortalWatchers(final SubLevelContainer container, final CallbackInfo callbackInfo) {
        Collection<ServerPlayer> players = this.level.getServer().getPlayerList().getPlayers();
        // Equal counts mean every online player is in this level, so no cross-dimension watcher
        // can exist and the scan is skipped.
        if (players.size() == this.level.players().size()) {
            return;
        }

        for (SubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved() || !(subLevel instanceof ServerSubLevel serverSubLevel)) {
                continue;
            }
            Vector3dc pos = subLevel.logicalPose().position();
            Collection<UUID> trackingPlayers = serverSubLevel.getTrackingPlayers();
            for (ServerPlayer player : players) {
                // Same-dimension players are left to the original tracking. Adding the UUID before
                // syncing keeps this player from getting another full sync on later ticks.
                if (player.serverLevel() != this.level && !trackingPlayers.contains(player.getUUID())
                        && this.hwarchivepatch$watching(player, pos)) {
                    trackingPlayers.add(player.getUUID());
                    this.sendFullSync(player, serverSubLevel, null);
                }
            }
        }
    }

    private boolean hwarchivepatch$watching(ServerPlayer player, Vector3dc pos) {
        // Block coordinates become chunk coordinates by flooring and dividing by 16, e.g. x = 40.7
        // gives chunk 2; y plays no part here.
        if (ImmPtlChunkTracking.isPlayerWatchingChunk(player, this.level.dimension(),
                SectionPos.blockToSectionCoord(pos.x()), SectionPos.blockToSectionCoord(pos.z()))) {
            return true;
        }

        // Fallback: any portal within 128 of the player whose destination is in this dimension and
        // lies under 128 blocks from the object counts as a view.
        Vec3 objectPos = new Vec3(pos.x(), pos.y(), pos.z());
        return !IPMcHelper.getNearbyPortalList(player.level(), player.position(), PORTAL_RANGE,
                portal -> portal.getDestDim() == this.level.dimension()
                        && portal.getDestPos().distanceToSqr(objectPos) < PORTAL_RANGE * PORTAL_RANGE)
                .isEmpty();
    }
}
