// Stand-in for Immersive Portals' portal entity: a rectangle (origin, axes W and H, size) that maps points to
// its destination by its rotation R: p -> R(p - origin) + destination.
package qouteall.imm_ptl.core.portal;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.animation.UnilateralPortalState;
import qouteall.imm_ptl.core.portal.shape.PortalShape;
import qouteall.q_misc_util.MiscHelper;
import qouteall.q_misc_util.my_util.DQuaternion;

public class Portal extends Entity {
    public static final EntityType<Portal> ENTITY_TYPE = new EntityType<>(ResourceLocation.fromNamespaceAndPath("immersive_portals", "portal"));

    final PortalExtension extension = new PortalExtension();
    private Vec3 axisW = new Vec3(1, 0, 0);
    private Vec3 axisH = new Vec3(0, 1, 0);
    private double width = 1;
    private double height = 1;
    private double thickness;
    private ResourceKey<Level> destDim;
    private Vec3 destination = Vec3.ZERO;
    private DQuaternion rotation;
    private boolean defaultAnimation = true;
    /**
     * Only counted here; Immersive Portals marks the portal to be reloaded and synced to clients
     * on its next tick.
     */
    public int syncRequests;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
        destDim = level.dimension();
    }

    public Vec3 getOriginPos() {
        return position();
    }

    public void setOriginPos(Vec3 origin) {
        setPos(origin);
    }

    public ResourceKey<Level> getOriginDim() {
        return level().dimension();
    }

    public Vec3 getAxisW() {
        return axisW;
    }

    public void setAxisW(Vec3 axisW) {
        this.axisW = axisW;
    }

    public Vec3 getAxisH() {
        return axisH;
    }

    public void setAxisH(Vec3 axisH) {
        this.axisH = axisH;
    }

    public Vec3 getNormal() {
        return axisW.cross(axisH).normalize();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getThickness() {
        return thickness;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public ResourceKey<Level> getDestDim() {
        return destDim;
    }

    public void setDestDim(ResourceKey<Level> destDim) {
        this.destDim = destDim;
    }

    public Vec3 getDestPos() {
        return destination;
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public Level getDestWorld() {
        return level().isClientSide ? ClientWorldLoader.getWorld(destDim) : MiscHelper.getServer().getLevel(destDim);
    }

    public DQuaternion getRotation() {
        return rotation;
    }

    public void setRotation(DQuaternion rotation) {
        this.rotation = rotation;
    }

    public DQuaternion getOrientationRotation() {
        return DQuaternion.fromFacingVecs(axisW, axisH);
    }

    public void disableDefaultAnimation() {
        defaultAnimation = false;
    }

    public void reloadAndSyncToClientNextTick() {
        syncRequests++;
    }

    public boolean isVisible() {
        // Always true here; Immersive Portals returns the portal's visibility flag.
        return true;
    }

    public boolean isInFrontOfPortal(Vec3 pos) {
        return pos.subtract(getOriginPos()).dot(getNormal()) > 0;
    }

    public Vec3 getNearestPointInPortal(Vec3 pos) {
        Vec3 local = pos.subtract(getOriginPos());
        double u = Math.max(-width / 2, Math.min(width / 2, local.dot(axisW)));
        double v = Math.max(-height / 2, Math.min(height / 2, local.dot(axisH)));
        return getOriginPos().add(axisW.scale(u)).add(axisH.scale(v));
    }

    public double getDistanceToNearestPointInPortal(Vec3 pos) {
        return getNearestPointInPortal(pos).distanceTo(pos);
    }

    public Vec3 transformLocalVec(Vec3 v) {
        return rotation == null ? v : rotation.rotate(v);
    }

    public Vec3 transformPoint(Vec3 pos) {
        return transformLocalVec(pos.subtract(getOriginPos())).add(destination);
    }

    public Vec3 inverseTransformPoint(Vec3 pos) {
        Vec3 local = pos.subtract(destination);
        return (rotation == null ? local : rotation.getConjugated().rotate(local)).add(getOriginPos());
    }

    public PortalShape getPortalShape() {
        // Gives a new PortalShape on each call, where Immersive Portals returns the shape the
        // portal stores.
        return new PortalShape();
    }

    public Direction getTeleportedGravityDirection(Direction oldGravity) {
        Vec3 turned = transformLocalVec(new Vec3(oldGravity.getStepX(), oldGravity.getStepY(), oldGravity.getStepZ()));
        return Direction.getNearest(turned.x, turned.y, turned.z);
    }

    /** Moves this side, keeping the destination side where it is: R' = R * oldFacing * newFacing^-1. */
    public void setThisSideState(UnilateralPortalState state) {
        DQuaternion kept = DQuaternion.fromNullable(rotation).hamiltonProduct(getOrientationRotation())
                .hamiltonProduct(state.orientation().getConjugated());
        setOriginPos(state.position());
        axisW = state.orientation().rotate(new Vec3(1, 0, 0));
        axisH = state.orientation().rotate(new Vec3(0, 1, 0));
        width = state.width();
        height = state.height();
        thickness = state.thickness();
        rotation = DQuaternion.isClose(kept, DQuaternion.identity, 1e-9) ? null : kept;
    }

    /** Makes the linked flipped, reverse and parallel portals match this one. */
    public void rectifyClusterPortals(boolean sync) {
        Vec3 turnedW = transformLocalVec(axisW);
        Vec3 turnedH = transformLocalVec(axisH);
        DQuaternion back = rotation == null ? null : rotation.getConjugated();
        place(extension.flippedPortal, getOriginPos(), axisW.scale(-1), axisH, destDim, destination, rotation, sync);
        place(extension.reversePortal, destination, turnedW.scale(-1), turnedH, getOriginDim(), getOriginPos(), back, sync);
        place(extension.parallelPortal, destination, turnedW, turnedH, getOriginDim(), getOriginPos(), back, sync);
    }

    private void place(Portal portal, Vec3 origin, Vec3 w, Vec3 h, ResourceKey<Level> dim, Vec3 dest, DQuaternion rot, boolean sync) {
        if (portal == null) {
            return;
        }
        portal.setOriginPos(origin);
        portal.axisW = w;
        portal.axisH = h;
        portal.width = width;
        portal.height = height;
        portal.destDim = dim;
        portal.destination = dest;
        portal.rotation = rot;
        if (sync) {
            portal.reloadAndSyncToClientNextTick();
        }
    }
}
