// Stand-in for Immersive Portals' (NeoForge port) server portal tick event.
package de.nick1st.imm_ptl.events;

import net.neoforged.bus.api.Event;

import qouteall.imm_ptl.core.portal.Portal;

public class ServerPortalTickEvent extends Event {
    public final Portal portal;

    public ServerPortalTickEvent(Portal portal) {
        this.portal = portal;
    }
}
