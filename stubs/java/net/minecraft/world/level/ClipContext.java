// Stand-in for Minecraft's ray clip context, with Sable's ignore-main-level extension merged in.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private boolean ignoreMainLevel;

    /**
     * Fluid mode and collision context are not kept, unlike Minecraft's, which uses both when
     * clipping.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    @Override
    public void sable$setIgnoreMainLevel(boolean ignore) {
        this.ignoreMainLevel = ignore;
    }

    @Override
    public boolean sable$ignoreMainLevel() {
        return ignoreMainLevel;
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
