// Stand-in for MixinSquared's engine on NeoForge: finds the installed mods' cancellers and adjusters through
// ServiceLoader, drops cancelled mixins from the configs Mixin reads, lets adjusters change the handler
// annotations of the mixin classes Mixin loads, and registers the "@MixinSquared:Handler" target selector.
package com.bawnorton.mixinsquared;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;
import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.ServiceLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;

public final class MixinSquared {
    private static final String MIXIN = Type.getDescriptor(Mixin.class);

    private MixinSquared() {
    }

    public static void init() {
        TargetSelector.register(HandlerSelector.class, "MixinSquared");
    }

    /** The mixin config without the mixins a canceller cancels; anything else passes unchanged. */
    public static InputStream filterConfig(InputStream stream) {
        try (stream) {
            byte[] bytes = stream.readAllBytes();
            JsonElement root = new JsonParser().parse(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
            if (!root.isJsonObject() || !root.getAsJsonObject().has("package")) {
                return new ByteArrayInputStream(bytes);
            }
            JsonObject config = root.getAsJsonObject();
            String pkg = config.get("package").getAsString();
            for (String list : new String[]{"mixins", "client", "server"}) {
                if (!config.has(list)) {
                    continue;
                }
                JsonArray kept = new JsonArray();
                for (JsonElement entry : config.getAsJsonArray(list)) {
                    if (!isCancelled(pkg + "." + entry.getAsString())) {
                        kept.add(entry);
                    }
                }
                config.add(list, kept);
            }
            return new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean isCancelled(String mixinClassName) throws IOException {
        List<String> targets = null;
        for (MixinCanceller canceller : ServiceLoader.load(MixinCanceller.class)) {
            if (targets == null) {
                targets = targetsOf(read(mixinClassName));
            }
            if (canceller.shouldCancel(targets, mixinClassName)) {
                return true;
            }
        }
        return false;
    }

    /** Hands every handler annotation of a mixin class to the adjusters; an adjuster's null drops it. */
    public static void adjust(ClassNode mixin) {
        List<String> targets = targetsOf(mixin);
        if (targets == null) {
            return;
        }
        String mixinClassName = mixin.name.replace('/', '.');
        List<MixinAnnotationAdjuster> adjusters = new ArrayList<>();
        ServiceLoader.load(MixinAnnotationAdjuster.class).forEach(adjusters::add);
        for (MethodNode method : mixin.methods) {
            for (List<AnnotationNode> annotations : List.of(
                    method.visibleAnnotations == null ? List.<AnnotationNode>of() : method.visibleAnnotations,
                    method.invisibleAnnotations == null ? List.<AnnotationNode>of() : method.invisibleAnnotations)) {
                for (ListIterator<AnnotationNode> it = annotations.listIterator(); it.hasNext(); ) {
                    AdjustableAnnotationNode annotation = new AdjustableAnnotationNode(it.next());
                    for (MixinAnnotationAdjuster adjuster : adjusters) {
                        if (annotation != null) {
                            annotation = adjuster.adjust(targets, mixinClassName, method, annotation);
                        }
                    }
                    if (annotation == null) {
                        it.remove();
                    } else {
                        it.set(annotation);
                    }
                }
            }
        }
    }

    private static ClassNode read(String className) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            if (in != null) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            return node;
        }
    }

    /** The target class names of a mixin class, or null when it is no mixin. */
    public static List<String> targetsOf(ClassNode node) {
        if (node.invisibleAnnotations == null) {
            return null;
        }
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!MIXIN.equals(annotation.desc)) {
                continue;
            }
            List<String> targets = new ArrayList<>();
            for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
                Object key = annotation.values.get(i);
                for (Object value : key.equals("value") || key.equals("targets") ? (List<?>) annotation.values.get(i + 1) : List.of()) {
                    targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                }
            }
            return targets;
        }
        return null;
    }
}
