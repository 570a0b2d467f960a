// Stand-in for Minecraft's entity: position, rotation, riding, persistent data, and moves that stop at
// motion-blocking blocks; Sable's collision info field is merged in as Sable's mixin does in the game.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean minorHorizontalCollision;
    private SubLevelEntityCollision.CollisionInfo sable$collisionInfo;
    public float yRotO;
    public float xRotO;
    protected float eyeHeight;

    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean onGround;
    private float yRot;
    private float xRot;
    private Entity vehicle;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /** Whether this entity is sent to that player at all; every entity is, unless a kind hides itself. */
    public boolean broadcastToPlayer(ServerPlayer player) {
        return true;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        // Only sets the vector; Minecraft also moves the bounding box and cached block and chunk
        // positions.
        this.position = position;
    }

    public void setPos(double x, double y, double z) {
        setPos(new Vec3(x, y, z));
    }

    public Vec3 getEyePosition() {
        return position.add(0, eyeHeight, 0);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public ChunkPos chunkPosition() {
        BlockPos pos = blockPosition();
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        // Stores any value; Minecraft ignores non-finite rotations.
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1 ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1 ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle) {
        // Always succeeds and leaves the vehicle's passenger list alone; Minecraft checks whether
        // riding is allowed and adds this entity as a passenger.
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public boolean onGround() {
        return onGround;
    }

    public SubLevelEntityCollision.CollisionInfo sable$getCollisionInfo() {
        return sable$collisionInfo;
    }

    public void move(MoverType type, Vec3 movement) {
        // Tests one block per axis at the offset point, ignoring the entity's size; Minecraft
        // sweeps its bounding box against collision shapes and steps up.
        Vec3 moved = new Vec3(blocked(movement.x, 0, 0) ? 0 : movement.x,
                blocked(0, movement.y, 0) ? 0 : movement.y, blocked(0, 0, movement.z) ? 0 : movement.z);
        horizontalCollision = moved.x != movement.x || moved.z != movement.z;
        verticalCollision = moved.y != movement.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0;
        minorHorizontalCollision = false;
        setPos(position.add(moved));
        setOnGroundWithMovement(verticalCollisionBelow, moved);
    }

    private boolean blocked(double dx, double dy, double dz) {
        return (dx != 0 || dy != 0 || dz != 0) && level.getBlockState(BlockPos.containing(position.add(dx, dy, dz))).blocksMotion();
    }

    public void setOnGroundWithMovement(boolean onGround, Vec3 movement) {
        this.onGround = onGround;
    }
}
