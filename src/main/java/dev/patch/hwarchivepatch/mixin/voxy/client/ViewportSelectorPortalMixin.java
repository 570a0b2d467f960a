/*
 * Gives each portal view its own Voxy viewport through getViewport. When
 * VoxyPortalViewportKey.current() yields a key and the Iris shadow pass is not active, getOrCreate
 * supplies the viewport for that key. Last-use times are kept per selector, and at most once a
 * second the selector sweeps them. Any key idle longer than IDLE_MS has its viewport removed from
 * extraViewports and deleted.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import dev.patch.hwarchivepatch.voxy.client.VoxyPortalViewportKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;
import me.cortex.voxy.client.core.util.IrisUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 为每个传送门视图单独提供视口（Iris阴影阶段除外）<br>
 * 长时间未使用的传送门视口会被删除
 */
@Mixin(value = ViewportSelector.class, remap = false)
public abstract class ViewportSelectorPortalMixin<T extends Viewport<?>> {
    
    /**
     * 传送门视口闲置多久（毫秒）后被清除
     */
    @Unique
    private static final long IDLE_MS = 10_000L;
    
    @Shadow
    @Final
    private Map<Object, T> extraViewports;
    
    /**
     * Last use in milliseconds for each portal key handed to getOrCreate here.
     */
    @Unique
    private final Map<VoxyPortalViewportKey, Long> hwarchivepatch$portalLastUse = new HashMap<>();
    
    /**
     * Starts at 0, so the first portal request always sweeps.
     */
    @Unique
    private long hwarchivepatch$lastSweep;
    
    @Shadow
    protected abstract T getOrCreate(Object key);
    
    @Inject(
        method = "getViewport",
        at = @At("HEAD"), cancellable = true
    )
    private void hwarchivepatch$portalViewport(CallbackInfoReturnable<T> cir) {
        VoxyPortalViewportKey key = VoxyPortalViewportKey.current();
        if (key == null) return;   // 不是传送门视图，走原逻辑
        if (IrisUtil.irisShadowActive()) {
            // 阴影阶段走原逻辑
            return;
        }
        long now = System.currentTimeMillis();
        // Stored before the sweep, so the key being served right now can never be swept.
        hwarchivepatch$portalLastUse.put(key, now);
        // Example: with lastSweep at 5000, a call at 5800 skips the sweep and a call at 6001 runs
        // it.
        if (now - hwarchivepatch$lastSweep > 1000) {
            hwarchivepatch$lastSweep = now;
            for (Iterator<Map.Entry<VoxyPortalViewportKey, Long>> it = hwarchivepatch$portalLastUse.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<VoxyPortalViewportKey, Long> e = it.next();
                // Example: last use at 3000 and now at 13001 gives 10001, which is removed. A gap
                // of exactly 10000 is kept.
                if (now - e.getValue() > IDLE_MS) {
                    T viewport = extraViewports.remove(e.getKey());
                    // A null from remove means no viewport is stored for that key, so nothing is
                    // deleted.
                    if (viewport != null) viewport.delete();
                    // Removing through the iterator keeps the iteration valid while the map
                    // shrinks.
                    it.remove();
                }
            }
        }
        // A key swept earlier gets a new viewport from getOrCreate when its portal returns.
        cir.setReturnValue(getOrCreate(key));
    }
    
}
