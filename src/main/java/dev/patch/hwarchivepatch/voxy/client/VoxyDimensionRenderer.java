/*
 * Tracks which LevelRenderer draws the player's own dimension and manages Voxy render systems on
 * the other per-dimension renderers used for portal views. A portal pass either refreshes a
 * secondary renderer's last-use time or queues its dimension; the next ordinary player-camera
 * frame creates the queued renderers inside a switched world, records failures for a retry delay
 * and shuts down secondaries that have sat idle. Secondaries are kept only while the player's own
 * renderer has Voxy; once it has none, every secondary is shut down.
 */
package dev.patch.hwarchivepatch.voxy.client;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;
import me.cortex.voxy.client.core.util.IrisUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Voxy keeps one renderer per client dimension.  Renderers for dimensions seen through a portal are
 * created lazily from the next player-camera frame and shut down after being idle.  A renderer is never
 * reused across dimensions.
 */
public final class VoxyDimensionRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Secondaries unused for longer than this are shut down by a sweep that runs at most once a
     * second.
     */
    private static final long IDLE_MS = 30_000;
    /**
     * A dimension whose renderer could not be created is not tried again for this long.
     */
    private static final long RETRY_MS = 30_000;

    /**
     * Held weakly so a discarded renderer can still be collected.
     */
    private static WeakReference<LevelRenderer> playerRenderer = new WeakReference<>(null);
    /**
     * Whether the player's renderer had a Voxy render system as of the last frame; decides whether
     * a newly entered dimension gets one too.
     */
    private static boolean playerHadVoxy;
    /**
     * Last-use time in milliseconds per secondary renderer, with weak keys so collected renderers
     * drop out.
     */
    private static final Map<LevelRenderer, Long> SECONDARY_LAST_USE = new WeakHashMap<>();
    private static final Set<ResourceKey<Level>> WANTED = new HashSet<>();
    /**
     * Time of the last failed creation per dimension, cleared on success.
     */
    private static final Map<ResourceKey<Level>, Long> FAILED_AT = new HashMap<>();
    private static long lastIdleSweep;

    private VoxyDimensionRenderer() {
    }

    public static boolean isPlayerRenderer(LevelRenderer levelRenderer) {
        return levelRenderer != null && levelRenderer == playerRenderer.get();
    }

    /**
     * True while a portal is being rendered with the player's own world renderer, i.e. a portal into the
     * dimension the player is already in.
     */
    public static boolean isSameDimensionPortalPass() {
        return PortalRendering.isRendering() &&
                isPlayerRenderer(Minecraft.getInstance().levelRenderer);
    }

    /**
     * Called for a portal pass through a foreign world renderer.  If Voxy already has a renderer there,
     * its idle timer is refreshed; otherwise the dimension is recorded so its renderer is created from the
     * next player-camera frame.
     */
    public static void onPortalPass() {
        Minecraft client = Minecraft.getInstance();
        LevelRenderer levelRenderer = client.levelRenderer;
        // The player's own renderer is skipped here; same-dimension passes are identified by
        // isSameDimensionPortalPass.
        if (levelRenderer == null || client.level == null || isPlayerRenderer(levelRenderer)) return;
        if (((IGetVoxyRenderSystem) levelRenderer).voxy$getRenderSystem() != null) {
            SECONDARY_LAST_USE.put(levelRenderer, System.currentTimeMillis());
        } else {
            WANTED.add(client.level.dimension());
        }
    }

    public static void onRenderFramePre(RenderFrameEvent.Pre event) {
        Minecraft client = Minecraft.getInstance();
        LevelRenderer levelRenderer = client.levelRenderer;
        // With no world or player, the player tracking and pending requests are reset.
        if (client.level == null || client.player == null || levelRenderer == null) {
            playerRenderer = new WeakReference<>(null);
            playerHadVoxy = false;
            WANTED.clear();
            return;
        }
        // Only ordinary player-camera frames may update the tracking; mid-switch or portal frames
        // would report a foreign renderer.
        if (ClientWorldLoader.getIsWorldSwitched() || ClientWorldLoader.getIsCreatingClientWorld()
                || PortalRendering.isRendering()) return;

        long now = System.currentTimeMillis();
        LevelRenderer previous = playerRenderer.get();
        // The player changed renderer, for example by entering another dimension: the old one
        // becomes a secondary if it has Voxy, and the new one leaves the idle list so the sweep
        // cannot shut it down.
        if (previous != null && previous != levelRenderer) {
            if (((IGetVoxyRenderSystem) previous).voxy$getRenderSystem() != null) {
                SECONDARY_LAST_USE.put(previous, now);
            }
            SECONDARY_LAST_USE.remove(levelRenderer);
            IGetVoxyRenderSystem current = (IGetVoxyRenderSystem) levelRenderer;
            if (playerHadVoxy && current.voxy$getRenderSystem() == null) {
                current.voxy$createRenderer();
            }
        }
        playerRenderer = new WeakReference<>(levelRenderer);
        playerHadVoxy = ((IGetVoxyRenderSystem) levelRenderer).voxy$getRenderSystem() != null;
        // Long.MAX_VALUE tells shutdownSecondaries to ignore age and shut down every secondary.
        if (!playerHadVoxy) {
            WANTED.clear();
            shutdownSecondaries(Long.MAX_VALUE, now);
            return;
        }

        createWanted(levelRenderer, now);
        if (now - lastIdleSweep > 1_000) {
            lastIdleSweep = now;
            shutdownSecondaries(IDLE_MS, now);
        }
    }

    private static void createWanted(LevelRenderer playerLevelRenderer, long now) {
        if (WANTED.isEmpty()) return;
        // Requests are copied and cleared first, so each is handled once; requests arriving while
        // an Iris shader pack is active are dropped.
        Set<ResourceKey<Level>> requested = new HashSet<>(WANTED);
        WANTED.clear();
        // No secondary renderers are created while an Iris shader pack is active.
        if (IrisUtil.irisShaderPackEnabled()) return;
        for (ResourceKey<Level> dimension : requested) {
            Long failedAt = FAILED_AT.get(dimension);
            // Example: a failure at 10000 ms skips a request at 25000 ms, because 15000 is below
            // 30000, and allows one at 40001 ms.
            if (failedAt != null && now - failedAt < RETRY_MS) continue;

            LevelRenderer dimensionRenderer = ClientWorldLoader.getWorldRenderer(dimension);
            ClientLevel level = ClientWorldLoader.getOptionalWorld(dimension);
            if (dimensionRenderer == null || level == null || dimensionRenderer == playerLevelRenderer) {
                continue;
            }
            IGetVoxyRenderSystem voxy = (IGetVoxyRenderSystem) dimensionRenderer;
            if (voxy.voxy$getRenderSystem() == null) {
                try {
                    // Creation runs with that dimension's world switched in, so Voxy builds
                    // against the right level; exceptions are logged and the outcome is checked
                    // below.
                    ClientWorldLoader.withSwitchedWorld(level, voxy::voxy$createRenderer);
                } catch (RuntimeException e) {
                    LOGGER.warn("[HW] Could not create Voxy's renderer for {} (seen through a portal)",
                            dimension.location(), e);
                }
            }
            // Success is judged by whether a render system now exists, not by whether an exception
            // was thrown.
            if (voxy.voxy$getRenderSystem() == null) {
                FAILED_AT.put(dimension, now);
            } else {
                FAILED_AT.remove(dimension);
                SECONDARY_LAST_USE.put(dimensionRenderer, now);
            }
        }
    }

    private static void shutdownSecondaries(long idleMs, long now) {
        LevelRenderer playerLevelRenderer = playerRenderer.get();
        Iterator<Map.Entry<LevelRenderer, Long>> iterator =
                SECONDARY_LAST_USE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LevelRenderer, Long> entry = iterator.next();
            LevelRenderer levelRenderer = entry.getKey();
            // The player's renderer is dropped from the list without being shut down.
            if (levelRenderer == playerLevelRenderer) {
                iterator.remove();
                continue;
            }
            // Example: last use at 1000 ms, now 31500 ms, limit 30000 ms gives 30500 over the
            // limit, so it is shut down.
            if (idleMs != Long.MAX_VALUE && now - entry.getValue() <= idleMs) continue;
            IGetVoxyRenderSystem voxy = (IGetVoxyRenderSystem) levelRenderer;
            if (voxy.voxy$getRenderSystem() != null) {
                voxy.voxy$shutdownRenderer();
            }
            // The entry is removed even when no render system was left to shut down.
            iterator.remove();
        }
    }
}
