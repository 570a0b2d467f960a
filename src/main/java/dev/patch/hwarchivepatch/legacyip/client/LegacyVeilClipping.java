package dev.patch.hwarchivepatch.legacyip.client;

import foundry.veil.api.client.render.shader.program.ShaderProgram;
import foundry.veil.forge.event.ForgeVeilAddShaderProcessorsEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.neoforged.bus.api.IEventBus;

import org.lwjgl.opengl.GL20;

import qouteall.imm_ptl.core.render.FrontClipping;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Old Immersive Portals clips only vanilla shaders at a portal's plane. Veil's vertex shaders get the clip
 * plane uniform and write its value at the vertex into {@code gl_ClipDistance[0]}, which IP's
 * {@code GL_CLIP_DISTANCE0} clips by; while a portal is rendered with front clipping on the programs get IP's
 * active plane, and the program's own value comes back once the portal pass is over.
 */
public final class LegacyVeilClipping {
    public static final String CLIP_PLANE = "ImmPtlClipPlane";

    private static final Map<ShaderProgram, float[]> SAVED = new WeakHashMap<>();

    private LegacyVeilClipping() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(LegacyVeilClipping::onAddPreProcessors);
    }

    // The shader's own main runs first, under another name; the plane is in the space of the vertex's Position,
    // as IP's plane is before the model-view. Declared after the source, so its #version stays first.
    private static void onAddPreProcessors(ForgeVeilAddShaderProcessorsEvent event) {
        event.addPreprocessor((type, source) -> type != GL20.GL_VERTEX_SHADER ? source
                : source.replaceFirst("void\\s+main\\s*\\(", "void hwarchivepatch_main(")
                + "\nuniform vec4 " + CLIP_PLANE + ";\n\nvoid main() {\n    hwarchivepatch_main();\n"
                + "    gl_ClipDistance[0] = dot(vec4(Position, 1.0), " + CLIP_PLANE + ");\n}\n");
    }

    public static void onBind(ShaderProgram program) {
        double[] plane = FrontClipping.getActiveClipPlaneEquationBeforeModelView();
        if (PortalRendering.isRendering() && FrontClipping.isClippingEnabled && plane != null) {
            SAVED.putIfAbsent(program, program.getVector(CLIP_PLANE));
            program.setVector(CLIP_PLANE, (float) plane[0], (float) plane[1], (float) plane[2], (float) plane[3]);
        } else {
            float[] saved = SAVED.remove(program);
            if (saved != null) {
                program.setVector(CLIP_PLANE, saved[0], saved[1], saved[2], saved[3]);
            }
        }
    }
}
