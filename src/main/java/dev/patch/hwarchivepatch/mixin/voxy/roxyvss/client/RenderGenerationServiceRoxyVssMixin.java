package dev.patch.hwarchivepatch.mixin.voxy.roxyvss.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Chains the VSS result handler into Roxy's {@code processJob} hook.
 *
 * The VSS handler is looked up once by name on the service class. When found, the mesh goes through it
 * and its output is handed on to Roxy; when missing, Roxy is called directly with the original mesh.
 */
@Mixin(targets = "me.cortex.voxy.client.core.rendering.building.RenderGenerationService", remap = false)
public abstract class RenderGenerationServiceRoxyVssMixin {

    @Unique
    private static volatile MethodHandle hwarchivepatch$vssResult;
    /**
     * Written after the handle, so a thread that reads true also reads the stored result; a
     * missing handler is cached as null and not searched again.
     */
    @Unique
    private static volatile boolean hwarchivepatch$vssResultLooked;

    // `require = 0` makes a missing call site a silent no-op.
    @WrapOperation(
            method = "processJob",
            require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/rasanovum/roxy/patch/RoxyVoxyRenderPatch;acceptIfCurrent(Ljava/util/function/Consumer;Ljava/lang/Object;)V"))
    private void hwarchivepatch$vssThenRoxy(final Consumer<?> consumer, final Object mesh,
                                            final Operation<Void> roxy) {
        final MethodHandle vss = hwarchivepatch$findVssResult(this);
        if (vss == null) {
            roxy.call(consumer, mesh);
            return;
        }
        // Roxy gets whatever the VSS handler passes here, with the original consumer; if the
        // handler never calls it, Roxy is not called.
        final Consumer<Object> intoRoxy = tagged -> roxy.call(consumer, tagged);
        try {
            // The Object casts fix invoke's call-site type, which invoke then adapts to the
            // handler's signature.
            vss.invoke((Object) this, (Object) intoRoxy, mesh);
        } catch (final RuntimeException | Error e) {
            // Unchecked throwables pass through unchanged; checked ones are wrapped because this
            // method declares none.
            throw e;
        } catch (final Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Unique
    private static MethodHandle hwarchivepatch$findVssResult(final Object self) {
        // Racing threads may both run the lookup; the last write wins.
        if (!hwarchivepatch$vssResultLooked) {
            hwarchivepatch$vssResult = hwarchivepatch$lookup(self.getClass());
            hwarchivepatch$vssResultLooked = true;
        }
        return hwarchivepatch$vssResult;
    }

    @Unique
    private static MethodHandle hwarchivepatch$lookup(final Class<?> owner) {
        // Only methods declared on the runtime class itself are searched, not its superclasses.
        for (final Method method : owner.getDeclaredMethods()) {
            final Class<?>[] params = method.getParameterTypes();
            // The first match in getDeclaredMethods order is used, and that order is unspecified.
            if (method.getName().endsWith("vss$result") && params.length == 2
                    && params[0] == Consumer.class && params[1] == Object.class) {
                try {
                    method.setAccessible(true);
                    return MethodHandles.lookup().unreflect(method);
                } catch (final ReflectiveOperationException | RuntimeException ignored) {
                    // An inaccessible handler is treated like a missing one, so Roxy is called
                    // directly.
                    return null;
                }
            }
        }
        return null;
    }
}
