// Stand-in for Immersive Portals' mod compatibility check: whether a mod it knows to clash with is loaded.
package qouteall.imm_ptl.core.compat;

import net.neoforged.fml.loading.LoadingModList;

public final class IPModInfoChecking {
    private IPModInfoChecking() {
    }

    public static class ModIncompatInfo {
        private final String modId;

        public ModIncompatInfo(String modId) {
            this.modId = modId;
        }

        public boolean isModLoadedWithinVersion() {
            return LoadingModList.get().getModFileById(modId) != null;
        }
    }
}
