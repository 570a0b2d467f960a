// Stand-in for MixinSquared's "@MixinSquared:Handler" target selector: matches the handler method that
// Mixin merged into the target class from the mixin and name given in the injector's @TargetHandler.
package com.bawnorton.mixinsquared;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ISelectorContext;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelectorDynamic;
import org.spongepowered.asm.mixin.injection.selectors.MatchResult;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

@ITargetSelectorDynamic.SelectorId("Handler")
public final class HandlerSelector implements ITargetSelectorDynamic {
    private static final String TARGET_HANDLER = Type.getDescriptor(TargetHandler.class);
    private static final String MERGED = Type.getDescriptor(MixinMerged.class);

    private final String mixin;
    private final String name;

    private HandlerSelector(String mixin, String name) {
        this.mixin = mixin;
        this.name = name;
    }

    public static HandlerSelector parse(String input, ISelectorContext context) {
        AnnotationNode handler = find(((MethodNode) context.getMethod()).invisibleAnnotations, TARGET_HANDLER);
        if (handler == null) {
            handler = find(((MethodNode) context.getMethod()).visibleAnnotations, TARGET_HANDLER);
        }
        return new HandlerSelector((String) value(handler, "mixin"), (String) value(handler, "name"));
    }

    @Override
    public <TNode> MatchResult match(ElementNode<TNode> node) {
        MethodNode method = node.getMethod();
        if (method == null || !(method.name.equals(name) || method.name.endsWith("$" + name))) {
            return MatchResult.NONE;
        }
        List<AnnotationNode> annotations = new ArrayList<>();
        if (method.visibleAnnotations != null) {
            annotations.addAll(method.visibleAnnotations);
        }
        if (method.invisibleAnnotations != null) {
            annotations.addAll(method.invisibleAnnotations);
        }
        AnnotationNode merged = find(annotations, MERGED);
        return merged != null && mixin.equals(value(merged, "mixin")) ? MatchResult.EXACT_MATCH : MatchResult.NONE;
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (desc.equals(annotation.desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; annotation != null && annotation.values != null && i < annotation.values.size(); i += 2) {
            if (key.equals(annotation.values.get(i))) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    @Override
    public ITargetSelector next() {
        return null;
    }

    @Override
    public ITargetSelector configure(Configure request, String... args) {
        return this;
    }

    @Override
    public ITargetSelector validate() {
        return this;
    }

    @Override
    public ITargetSelector attach(ISelectorContext context) {
        return this;
    }

    @Override
    public int getMinMatchCount() {
        return 0;
    }

    // one handler: Mixin only lets a selector matching at most one method pick a merged method
    @Override
    public int getMaxMatchCount() {
        return 1;
    }
}
