// Stand-in for Voxy's Iris helper: whether a shader pack is on and whether Iris renders its shadow pass.
package me.cortex.voxy.client.core.util;

public final class IrisUtil {
    public static boolean shaderPackEnabled;
    public static boolean shadowActive;

    private IrisUtil() {
    }

    public static boolean irisShaderPackEnabled() {
        return shaderPackEnabled;
    }

    public static boolean irisShadowActive() {
        return shadowActive;
    }
}
