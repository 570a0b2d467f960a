package dev.patch.hwarchivepatch.mixin.voxy.ssrd;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import me.cortex.voxy.commonImpl.compat.sable.ShipBorneServer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.ranold.ssrd.Config;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Widens the result of the {@code min()} in {@code updatePlayer}'s tracking range: Create contraptions
 * get at least Voxy's ship tracking range, and SSRD-tracked contraption, carriage and propeller entities
 * inside a Sable plot get up to SSRD's physics tracking range. The widest range wins.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity", priority = 2000)
public abstract class ChunkMapTrackedEntityVoxySsrdMixin {

    @Shadow
    public Entity entity;

    @Redirect(method = "updatePlayer",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;min(II)I", remap = false))
    private int hwarchivepatch$widestShipTrackingRange(final int range, final int otherRange) {
        // Every result is at least vanilla's min(). Example: range 160, otherRange 128 gives 128
        // before widening.
        final int vanilla = Math.min(range, otherRange);
        int widened = vanilla;
        if (this.entity instanceof AbstractContraptionEntity) {
            final int voxyRange = ShipBorneServer.shipTrackingRangeBlocks(this.entity);
            // Zero or less means Voxy gives this entity no ship range, so vanilla stands.
            if (voxyRange > 0) {
                widened = Math.max(widened, Math.max(voxyRange, vanilla));
            }
        }
        if (hwarchivepatch$looksLikeSsrdTrackedEntity(this.entity) && hwarchivepatch$isInSablePlot(this.entity)) {
            // The physics range is still capped by range: with range 160 and physicsTrackingRange
            // 512, this adds at most 160.
            widened = Math.max(widened, Math.min(range, (int) Config.physicsTrackingRange));
        }
        return widened;
    }

    /**
     * Cheap id check so the plot lookup below only runs for contraption, carriage and propeller
     * entities from the create, aeronautics and offroad namespaces, not every tracked entity.
     */
    private static boolean hwarchivepatch$looksLikeSsrdTrackedEntity(final Entity entity) {
        final ResourceLocation id = EntityType.getKey(entity.getType());
        final String namespace = id.getNamespace();
        // Other namespaces are rejected even if their path matches.
        if (!"create".equals(namespace) && !"aeronautics".equals(namespace) && !"offroad".equals(namespace)) {
            return false;
        }
        final String path = id.getPath();
        // Substring match: any path containing one of these words qualifies.
        return path.contains("contraption") || path.contains("carriage") || path.contains("propeller");
    }

    /**
     * Whether the entity's chunk lies in a Sable sub-level plot.
     */
    private static boolean hwarchivepatch$isInSablePlot(final Entity entity) {
        try {
            final SubLevelContainer container = SubLevelContainer.getContainer(entity.level());
            // A null container or a null plot both mean no plot.
            return container != null && container.getPlot(entity.chunkPosition()) != null;
        } catch (final Throwable ignored) {
            // any failure counts as no plot
            return false;
        }
    }
}
