/*
 * Makes Sable's per-entity collision info describe the current Entity.move call. The info is
 * cleared at the head of move. Just before setOnGroundWithMovement, if nothing filled it during
 * this move, a new CollisionInfo is built from the entity's four collision flags and the movement
 * vector handed to that call. Info set by other code during the move is left untouched.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears Sable's collision info at the start of every move and, if nothing has set it by the
 * time the on-ground state is applied, fills it from the vanilla collision flags and the movement.
 */
@Mixin(value = Entity.class, priority = 1500)
public abstract class EntitySableCollisionInfoMixin {

    @Shadow
    private SubLevelEntityCollision.CollisionInfo sable$collisionInfo;

    @Shadow
    public boolean horizontalCollision;

    @Shadow
    public boolean verticalCollision;

    @Shadow
    public boolean verticalCollisionBelow;

    @Shadow
    public boolean minorHorizontalCollision;

    @Inject(method = "move", at = @At("HEAD"))
    private void hwarchivepatch$dropOldSableCollision(
        MoverType type, Vec3 movement, CallbackInfo ci
    ) {
        // Without this reset, info from an earlier move would look fresh and block the fallback
        // below.
        sable$collisionInfo = null;
    }

    @WrapOperation(method = "move", at = @At(
        value = "INVOKE",
        target = "Lnet/minecraft/world/entity/Entity;setOnGroundWithMovement(ZLnet/minecraft/world/phys/Vec3;)V"
    ))
    private void hwarchivepatch$fillMissingSableCollision(
        Entity instance, boolean onGround, Vec3 movement, Operation<Void> original
    ) {
        // Only an empty slot is filled, so collision info produced elsewhere during this move
        // wins.
        if (sable$collisionInfo == null) {
            SubLevelEntityCollision.CollisionInfo info = new SubLevelEntityCollision.CollisionInfo();
            info.horizontalCollision = horizontalCollision;
            info.verticalCollision = verticalCollision;
            info.verticalCollisionBelow = verticalCollisionBelow;
            info.minorHorizontalCollision = minorHorizontalCollision;
            // motion takes the vector passed to setOnGroundWithMovement, which may differ from the
            // movement argument of move itself.
            info.motion = movement;
            sable$collisionInfo = info;
        }
        // The original call runs whether or not the info was filled.
        original.call(instance, onGround, movement);
    }
}
