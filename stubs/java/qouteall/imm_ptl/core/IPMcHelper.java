// Stand-in for Immersive Portals' helper: the portals of a level near a position (by their nearest point).
package qouteall.imm_ptl.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public final class IPMcHelper {
    private IPMcHelper() {
    }

    public static List<Portal> getNearbyPortalList(Level level, Vec3 center, double range, Predicate<Portal> predicate) {
        List<Portal> portals = new ArrayList<>();
        Iterable<Entity> entities = level instanceof ServerLevel server ? server.getAllEntities() : ((ClientLevel) level).entitiesForRendering();
        for (Entity entity : entities) {
            if (entity instanceof Portal portal && portal.getDistanceToNearestPointInPortal(center) <= range && predicate.test(portal)) {
                portals.add(portal);
            }
        }
        return portals;
    }
}
