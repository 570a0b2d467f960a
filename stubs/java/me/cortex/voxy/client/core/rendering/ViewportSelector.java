// Stand-in for Voxy's viewport selector: the default viewport, or an extra one per key (Iris's shadow pass).
package me.cortex.voxy.client.core.rendering;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import me.cortex.voxy.client.core.util.IrisUtil;

public class ViewportSelector<T extends Viewport<?>> {
    private static final Object SHADOW = new Object();

    private final Supplier<T> creator;
    private final T defaultViewport;
    private final Map<Object, T> extraViewports = new HashMap<>();

    public ViewportSelector(Supplier<T> creator) {
        this.creator = creator;
        this.defaultViewport = creator.get();
    }

    protected T getOrCreate(Object key) {
        return extraViewports.computeIfAbsent(key, k -> creator.get());
    }

    public T getViewport() {
        return IrisUtil.irisShadowActive() ? getOrCreate(SHADOW) : defaultViewport;
    }
}
