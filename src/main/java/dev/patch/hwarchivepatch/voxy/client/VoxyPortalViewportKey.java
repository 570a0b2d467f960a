package dev.patch.hwarchivepatch.voxy.client;

import java.util.UUID;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Identifies the portal viewport being rendered: the portal and its nesting layer.
 */
public record VoxyPortalViewportKey(UUID portal, int layer) {
    /**
     * Null outside portal rendering or when no portal is set. The layer tells apart the same
     * portal seen at different nesting depths.
     */
    public static VoxyPortalViewportKey current() {
        if (!PortalRendering.isRendering()) return null;
        Portal portal = PortalRendering.getRenderingPortal();
        return portal == null ? null : new VoxyPortalViewportKey(
                portal.getUUID(), PortalRendering.getPortalLayer());
    }
}
