/*
 * Keeps FlywheelRemoteWorldTicker's view of live visualization managers in step with Flywheel's
 * own lifecycle, keyed by each manager's level.
 */
package dev.patch.hwarchivepatch.mixin.create.client;

import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;
import dev.patch.hwarchivepatch.create.client.FlywheelRemoteWorldTicker;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports the level of every Flywheel {@code VisualizationManagerImpl} to
 * {@link dev.patch.hwarchivepatch.create.client.FlywheelRemoteWorldTicker} when the manager
 * is created and again when it is deleted.
 */
@Mixin(value = VisualizationManagerImpl.class, remap = false)
public abstract class VisualizationManagerImplMixin {

    @Shadow
    @Final
    private LevelAccessor level;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void hwarchivepatch$track(LevelAccessor level, CallbackInfo ci) {
        // Injected at RETURN, so the ticker hears of the manager only after its constructor has
        // finished.
        FlywheelRemoteWorldTicker.onManagerCreated(level);
    }

    @Inject(method = "delete", at = @At("HEAD"))
    private void hwarchivepatch$untrack(CallbackInfo ci) {
        // delete takes no arguments, so the shadowed level field supplies the level; injected at
        // HEAD, the ticker is told before the original delete body runs.
        FlywheelRemoteWorldTicker.onManagerDeleted(level);
    }
}
