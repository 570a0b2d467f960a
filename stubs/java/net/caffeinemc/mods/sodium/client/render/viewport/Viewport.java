// Stand-in for Sodium's viewport: the camera's section and a frustum that is the half-space the camera faces.
package net.caffeinemc.mods.sodium.client.render.viewport;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;

public class Viewport {
    private final SectionPos chunkCoord;
    private final Vec3 facing;

    public Viewport(SectionPos chunkCoord, Vec3 facing) {
        this.chunkCoord = chunkCoord;
        this.facing = facing;
    }

    public SectionPos getChunkCoord() {
        return chunkCoord;
    }

    public boolean isBoxVisible(RenderSection section) {
        Vec3 offset = new Vec3(section.x() - chunkCoord.x(), section.y() - chunkCoord.y(), section.z() - chunkCoord.z());
        return offset.lengthSqr() == 0 || offset.dot(facing) >= 0;
    }
}
