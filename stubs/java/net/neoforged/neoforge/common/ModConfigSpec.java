// Stand-in for NeoForge's config spec: a config value.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class BooleanValue {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public Boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
