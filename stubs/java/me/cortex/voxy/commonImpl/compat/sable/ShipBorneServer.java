// Stand-in for Voxy Neo's Sable ship support: the tracking range (blocks) Voxy wants for ship-borne entities,
// from its render distance setting (in chunks).
package me.cortex.voxy.commonImpl.compat.sable;

import net.minecraft.world.entity.Entity;

public final class ShipBorneServer {
    public static int renderDistanceChunks = 32;

    private ShipBorneServer() {
    }

    public static int shipTrackingRangeBlocks(Entity entity) {
        return renderDistanceChunks * 16;
    }
}
