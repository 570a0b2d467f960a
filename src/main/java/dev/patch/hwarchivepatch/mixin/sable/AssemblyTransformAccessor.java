/*
 * Exposes the private angle field of Sable's AssemblyTransform through a Mixin-generated getter.
 */
package dev.patch.hwarchivepatch.mixin.sable;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SubLevelAssemblyHelper.AssemblyTransform.class, remap = false)
public interface AssemblyTransformAccessor {

    @Accessor("angle")
    int hwarchivepatch$getAngle();
}
