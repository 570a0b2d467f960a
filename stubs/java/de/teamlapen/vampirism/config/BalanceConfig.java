// Stand-in for Vampirism's balance config: which mobs ignore vampires.
package de.teamlapen.vampirism.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Fixed values here; NeoForge config values read what the loaded config file holds.
 */
public class BalanceConfig {
    public final ModConfigSpec.BooleanValue creeperIgnoreVampire = new ModConfigSpec.BooleanValue(true);
    public final ModConfigSpec.BooleanValue zombieIgnoreVampire = new ModConfigSpec.BooleanValue(true);
    public final ModConfigSpec.BooleanValue skeletonIgnoreVampire = new ModConfigSpec.BooleanValue(true);
}
