// Stand-in for Roxy's Voxy patch: a mesh is handed on unless it is null (a stale job's result).
package net.rasanovum.roxy.patch;

import java.util.function.Consumer;

public final class RoxyVoxyRenderPatch {
    private RoxyVoxyRenderPatch() {
    }

    @SuppressWarnings("unchecked")
    public static void acceptIfCurrent(Consumer<?> consumer, Object mesh) {
        if (mesh != null) {
            ((Consumer<Object>) consumer).accept(mesh);
        }
    }
}
