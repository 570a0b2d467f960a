// Stand-in for Minecraft's level: blocks in loaded chunks, entities, sky light from the block column, rain,
// and ray clips that, as Sable's clip overwrite does in the game, also hit the blocks of sub-levels.
package net.minecraft.world.level;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final ChunkSource chunkSource;
    private final List<Entity> entities = new ArrayList<>();
    private boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, ChunkSource chunkSource) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.chunkSource = chunkSource;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    private LevelChunk chunkAt(BlockPos pos, boolean load) {
        return chunkSource.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()), load);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunkAt(pos, false) != null;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos, false);
        return chunk == null ? BlockState.AIR : chunk.getBlockState(pos);
    }

    /** Sets a block, loading its chunk. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Always loads the chunk and returns true, ignoring flags; Minecraft returns false outside
        // build height or when nothing changes.
        chunkAt(pos, true).setBlockState(pos, state);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos, false);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        chunkAt(blockEntity.getBlockPos(), true).setBlockEntity(blockEntity);
    }

    /** Full sky light unless a block above doesn't let it through. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is always 0 here, and sky light is 15 or 0 with no falloff, unlike
        // Minecraft's light engine.
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; y++) {
            BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
            if (!getBlockState(above).propagatesSkylightDown(this, above)) {
                return 0;
            }
        }
        return getMaxLightLevel();
    }

    @Override
    public int getMaxLightLevel() {
        return 15;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /** Rain reaches a position that sees the sky with no motion-blocking block above it. */
    public boolean isRainingAt(BlockPos pos) {
        // No biome check follows, so snowy or dry places get rain too, unlike Minecraft.
        if (!isRaining() || !canSeeSky(pos)) {
            return false;
        }
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).blocksMotion()) {
                return false;
            }
        }
        return true;
    }

    /** Walks the ray in small steps; blocks that stop motion hit, main-level ones unless the context
     *  ignores the main level, and sub-level ones through their plot. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        // Samples every 0.05 blocks instead of walking block by block, and tests blocksMotion
        // rather than the context's shape, so a ray that clips a block's corner can pass it. A
        // 1-block ray takes 21 samples.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05));
        SubLevelContainer container = SubLevelContainer.getContainer(this);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            if (!context.sable$ignoreMainLevel() && getBlockState(BlockPos.containing(point)).blocksMotion()) {
                return new HitResult(point, HitResult.Type.BLOCK);
            }
            for (SubLevel subLevel : container == null ? List.<SubLevel>of() : container.getAllSubLevels()) {
                Vec3 plot = subLevel.logicalPose().transformPositionInverse(point);
                if (getBlockState(BlockPos.containing(plot)).blocksMotion()) {
                    return new HitResult(point, HitResult.Type.BLOCK);
                }
            }
        }
        return new HitResult(context.getTo(), HitResult.Type.MISS);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    protected List<Entity> entityList() {
        return new ArrayList<>(entities);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** NeoForge's capability lookup at a position: the live block state and block entity there. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return getCapability(capability, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }
}
