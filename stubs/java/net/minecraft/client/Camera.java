// Stand-in for Minecraft's camera: setup places it at the entity's eyes with the entity's view rotation.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
    private float xRot;
    private float yRot;

    /**
     * Detached and mirrored are ignored, so no third-person pull-back occurs, unlike Minecraft's
     * camera.
     */
    public void setup(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        position = entity.getEyePosition();
        blockPosition.set(position.x, position.y, position.z);
        xRot = entity.getViewXRot(partialTick);
        yRot = entity.getViewYRot(partialTick);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Vec3 getPosition() {
        return position;
    }
}
