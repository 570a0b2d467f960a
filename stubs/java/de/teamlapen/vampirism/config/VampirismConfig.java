// Stand-in for Vampirism's configs.
package de.teamlapen.vampirism.config;

public final class VampirismConfig {
    public static final BalanceConfig BALANCE = new BalanceConfig();

    private VampirismConfig() {
    }
}
