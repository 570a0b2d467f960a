// Stand-in for VSS's Voxy mixin (applied from vss.mixins.json when VSS is installed): its result handler tags
// each mesh as checked before the consumer gets it. It redirects the plain consumer call, which Roxy's patch
// replaces; with Roxy, HW's adjuster drops the redirect and HW chains this handler into Roxy's call.
package dev.xantha.vss.mixin.voxy;

import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "me.cortex.voxy.client.core.rendering.building.RenderGenerationService", remap = false)
public abstract class StrictVoxyMeshWorkMixin {
    @Redirect(method = "processJob", require = 0,
            at = @At(value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"))
    private void vss$result(Consumer<Object> consumer, Object mesh) {
        consumer.accept("vss(" + mesh + ")");
    }
}
