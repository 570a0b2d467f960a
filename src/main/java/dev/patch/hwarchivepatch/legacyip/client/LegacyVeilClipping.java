package dev.patch.hwarchivepatch.legacyip.client;

import foundry.veil.api.client.render.shader.program.ShaderProgram;
import foundry.veil.api.event.VeilAddShaderPreProcessorsEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.neoforged.bus.api.IEventBus;

import qouteall.imm_ptl.core.render.FrontClipping;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Old Immersive Portals clips only vanilla shaders at a portal's plane. Veil's shader programs get the clip
 * plane uniform declared, and while a portal is rendered with front clipping on they get IP's active plane;
 * the program's own value comes back once the portal pass is over.
 */
public final class LegacyVeilClipping {
    public static final String CLIP_PLANE = "ImmPtlClipPlane";

    private static final Map<ShaderProgram, float[]> SAVED = new WeakHashMap<>();

    private LegacyVeilClipping() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(LegacyVeilClipping::onAddPreProcessors);
    }

    private static void onAddPreProcessors(VeilAddShaderPreProcessorsEvent event) {
        event.addPreprocessor(source -> "uniform vec4 " + CLIP_PLANE + ";\n" + source);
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
