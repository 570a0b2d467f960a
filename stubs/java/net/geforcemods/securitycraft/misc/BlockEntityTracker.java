// Stand-in for SecurityCraft's block entity tracker: tracked block entities per level.
package net.geforcemods.securitycraft.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.geforcemods.securitycraft.blockentities.SecurityCameraBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityTracker<T extends BlockEntity> {
    public static final BlockEntityTracker<SecurityCameraBlockEntity> FRAME_VIEWED_SECURITY_CAMERAS = new BlockEntityTracker<>();

    private final Map<Level, List<T>> tracked = new WeakHashMap<>();

    public void track(Level level, T blockEntity) {
        tracked.computeIfAbsent(level, l -> new ArrayList<>()).add(blockEntity);
    }

    public List<T> getBlockEntitiesWithCondition(Level level, Predicate<T> condition) {
        List<T> found = new ArrayList<>();
        for (T blockEntity : tracked.getOrDefault(level, List.of())) {
            if (condition.test(blockEntity)) {
                found.add(blockEntity);
            }
        }
        return found;
    }
}
