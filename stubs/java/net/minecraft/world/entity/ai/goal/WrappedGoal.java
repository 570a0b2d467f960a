// Stand-in for Minecraft's prioritised goal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        // The priority is dropped.
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }
}
