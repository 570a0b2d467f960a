// Stand-in for Immersive Portals' globals: its clipping switch and the event it posts before each frame.
package qouteall.imm_ptl.core;

import net.neoforged.bus.api.Event;

public final class IPGlobal {
    public static boolean enableClippingMechanism = true;

    private IPGlobal() {
    }

    public static class PreGameRenderEvent extends Event {
    }
}
