// Stand-in for Immersive Portals' portal cluster links: flipped (same place, other face), reverse and
// parallel (at the destination), each with its id.
package qouteall.imm_ptl.core.portal;

import java.util.UUID;
import java.util.function.Consumer;

public class PortalExtension {
    public Portal flippedPortal;
    public Portal reversePortal;
    public Portal parallelPortal;
    public UUID flippedPortalId;
    public UUID reversePortalId;
    public UUID parallelPortalId;

    public static PortalExtension get(Portal portal) {
        return portal.extension;
    }

    public static void forClusterPortals(Portal portal, Consumer<Portal> func) {
        PortalExtension ext = get(portal);
        func.accept(portal);
        for (Portal linked : new Portal[]{ext.flippedPortal, ext.reversePortal, ext.parallelPortal}) {
            if (linked != null) {
                func.accept(linked);
            }
        }
    }
}
