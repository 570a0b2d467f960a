// Stand-in for SSRD's config: the tracking range (blocks) for physics entities.
package net.ranold.ssrd;

public final class Config {
    public static double physicsTrackingRange = 1024;

    private Config() {
    }
}
