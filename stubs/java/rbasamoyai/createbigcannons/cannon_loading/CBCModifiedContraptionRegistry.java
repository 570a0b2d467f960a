// Stand-in for Create Big Cannons' registry of contraption classes that are fragile or can load a cannon.
package rbasamoyai.createbigcannons.cannon_loading;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.HashSet;
import java.util.Set;

public final class CBCModifiedContraptionRegistry {
    public static final Set<Class<?>> FRAGILE = new HashSet<>();
    public static final Set<Class<?>> CAN_LOAD_BIG_CANNON = new HashSet<>();

    private CBCModifiedContraptionRegistry() {
    }

    public static boolean isFragileContraption(Contraption contraption) {
        return FRAGILE.contains(contraption.getClass());
    }

    public static boolean canLoadBigCannon(Contraption contraption) {
        return CAN_LOAD_BIG_CANNON.contains(contraption.getClass());
    }
}
