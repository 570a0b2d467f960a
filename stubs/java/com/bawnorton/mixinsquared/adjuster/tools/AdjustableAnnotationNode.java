// Stand-in for MixinSquared's adjustable annotation: an annotation of a foreign mixin's handler.
package com.bawnorton.mixinsquared.adjuster.tools;

import java.lang.annotation.Annotation;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;

public class AdjustableAnnotationNode extends AnnotationNode {
    public AdjustableAnnotationNode(AnnotationNode node) {
        super(Opcodes.ASM9, node.desc);
        node.accept(this);
    }

    public boolean is(Class<? extends Annotation> type) {
        return Type.getDescriptor(type).equals(desc);
    }
}
