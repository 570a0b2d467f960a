// Stand-in for Sable's main class: its helper is the companion implementation.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.companion.SableCompanion;

public final class Sable {
    public static final SableCompanion HELPER = SableCompanion.INSTANCE;

    private Sable() {
    }
}
