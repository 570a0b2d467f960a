// Stand-in for Immersive Portals' helper.
package qouteall.q_misc_util;

public final class Helper {
    private Helper() {
    }

    public static long secondToNano(double seconds) {
        return (long) (seconds * 1_000_000_000L);
    }
}
