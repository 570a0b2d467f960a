/*
 * Shared fixture for the tests. Its static block runs Launcher.start() once per JVM with
 * System.err captured, so STATUS holds what start-up logged. newWorld() fills the static server,
 * overworld and nether fields that player, subLevel and portal build on, so it must run before
 * them in a test. client() and openGl() prepare the client side and a headless OpenGL context.
 * keeps, configMixins and appliedMixins inspect this mod's mixins through MixinSquared and ASM
 * class nodes.
 */
package dev.patch.hwarchivepatch;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.egl.EGL10.*;

import com.bawnorton.mixinsquared.MixinSquared;
import com.google.gson.JsonObject;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.egl.EGL14;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.JNI;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.nether_portal.BlockPortalShape;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;

import standin.loader.Launcher;

/** Starts the mod once per test JVM, as the launcher does, and keeps the status line it logged. */
public final class TestGame {
    /**
     * Everything written to System.err during start-up; it is also echoed to the real stderr, so
     * it still shows in the test output.
     */
    public static final String STATUS;

    static {
        // The real stream is kept so the finally block can put it back even if Launcher.start()
        // throws; otherwise later output would keep going into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.start();
        } finally {
            System.setErr(err);
        }
        // The captured bytes are decoded with the platform default charset.
        STATUS = log.toString();
        err.print(STATUS);
    }

    private TestGame() {
    }

    /**
     * The body is empty: calling it forces TestGame to initialize, which runs the static block
     * exactly once per JVM, and later calls do nothing.
     */
    public static void start() {
    }

    /**
     * These fields are static, so each newWorld() call replaces the world for every helper, and
     * tests in the same JVM share them.
     */
    public static MinecraftServer server;
    public static ServerLevel overworld;
    public static ServerLevel nether;

    /** A new running server with an overworld and a nether. */
    public static void newWorld() {
        server = new MinecraftServer();
        overworld = new ServerLevel(server, Level.OVERWORLD);
        nether = new ServerLevel(server, Level.NETHER);
    }

    /**
     * The position is set before the player is added, so the level receives it already at (x, y,
     * z). This needs newWorld() first, because it reads server.
     */
    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Each sub-level gets a random UUID and starts at (x, y, z) with the identity rotation. The
     * unchecked cast lets callers assign the result to any SubLevel subtype; a wrong type fails
     * only at the caller's assignment, with ClassCastException.
     */
    public static <T extends SubLevel> T subLevel(Level level, double x, double y, double z) {
        @SuppressWarnings("unchecked")
        T subLevel = (T) SubLevelContainer.getContainer(level).allocateNewSubLevel(UUID.randomUUID(), new Vector3d(x, y, z), new Quaterniond());
        return subLevel;
    }

    public static void turn(SubLevel subLevel, double x, double y, double z, double yawDegrees) {
        // The rotation is set from scratch, not added to the current one, and the current rotation
        // point is kept. For example, yawDegrees 90 becomes a rotation of π/2 radians about +Y.
        subLevel.setPose(new Pose3d(new Vector3d(x, y, z), new Quaterniond().rotateY(Math.toRadians(yawDegrees)), subLevel.logicalPose().rotationPoint()));
    }

    /** A square portal facing south (+Z). */
    public static BreakablePortalEntity portal(Level level, Vec3 origin, double size, Level to, Vec3 destination) {
        // Width and height are both size, and the portal leads to destination in the dimension of
        // to, which may be the same level.
        BreakablePortalEntity portal = new BreakablePortalEntity(level);
        portal.setOriginPos(origin);
        portal.setSize(size, size);
        portal.setDestDim(to.dimension());
        portal.setDestination(destination);
        level.addFreshEntity(portal);
        return portal;
    }

    /** A 2x2 breakable portal (W east, H up, facing south) in the sub-level's plot, leading to the nether. */
    public static BreakablePortalEntity framedPortal(SubLevel subLevel) {
        // The four blocks c, c above, c east and c east above form the 2x2 interior around the
        // plot's centre block, matching setSize(2, 2). Unlike portal(), this sets no origin.
        BlockPos c = subLevel.getPlot().getCenterBlock();
        BreakablePortalEntity portal = new BreakablePortalEntity(subLevel.getLevel());
        portal.blockPortalShape = new BlockPortalShape(Set.of(c, c.above(), c.offset(1, 0, 0), c.offset(1, 1, 0)), Direction.Axis.Z);
        portal.setSize(2, 2);
        portal.setDestDim(Level.NETHER);
        portal.setDestination(new Vec3(0, 70, 0));
        subLevel.getLevel().addFreshEntity(portal);
        return portal;
    }

    /** A client whose player level and renderer, with Voxy's render system, were seen by a frame. */
    public static Minecraft client() {
        // start() comes first, so the launcher has run before Minecraft.getInstance() is used.
        start();
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.levelRenderer = new LevelRenderer();
        // The player is built from client.level, so the level must be assigned first.
        client.player = new LocalPlayer(client.level);
        client.levelRenderer.voxy$createRenderer();
        ClientWorldLoader.initialize();
        // The frame event is posted last, so its listeners see the assembled level, player and
        // renderer.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        return client;
    }

    /**
     * This is set before any EGL call, so a later call does not retry setup that failed partway.
     */
    private static boolean openGl;

    /** A current OpenGL context: Mesa, headless through EGL, made once per JVM. */
    public static void openGl() {
        if (openGl) {
            return;
        }
        openGl = true;
        // With explicit init, LWJGL does not load an OpenGL library by itself; the library is
        // loaded only by the GL.create call below.
        Configuration.OPENGL_EXPLICIT_INIT.set(true);
        // eglGetPlatformDisplay is called raw through JNI with the platform constant shown and
        // null native display and attributes.
        long display = JNI.callPPP(0x31DD, 0L, 0L, EGL.getCapabilities().eglGetPlatformDisplay);
        // The display must be initialized before its display-level capabilities are created on the
        // next line.
        eglInitialize(display, new int[1], new int[1]);
        EGL.createDisplayCapabilities(display);
        PointerBuffer configs = BufferUtils.createPointerBuffer(1);
        // This asks for a pbuffer-capable config with 8-bit red, green and blue, 24-bit depth and
        // 8-bit stencil; only the first config returned is used.
        eglChooseConfig(display, new int[]{EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, 0x3040 /* EGL_RENDERABLE_TYPE */, 8 /* OpenGL */,
                EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_DEPTH_SIZE, 24, EGL_STENCIL_SIZE, 8, EGL_NONE}, configs, new int[1]);
        // EGL's default API is OpenGL ES, so desktop OpenGL is bound before the context is
        // created.
        EGL14.eglBindAPI(EGL14.EGL_OPENGL_API);
        long context = eglCreateContext(display, configs.get(0), 0L, (int[]) null);
        // A 64x64 offscreen pbuffer gives the context a surface it can be made current on, without
        // any window.
        long surface = eglCreatePbufferSurface(display, configs.get(0), new int[]{EGL_WIDTH, 64, EGL_HEIGHT, 64, EGL_NONE});
        eglMakeCurrent(display, surface, surface, context);
        // The GL functions are loaded through EGL's function provider. createCapabilities then
        // needs the context made current above.
        GL.create(EGL.getFunctionProvider());
        GL.createCapabilities();
    }

    public static void assertNear(double x, double y, double z, Vec3 actual) {
        // This passes when the Euclidean distance is under 1e-6. The failure message is built only
        // when the assertion fails.
        assertTrue(actual.distanceTo(new Vec3(x, y, z)) < 1e-6, () -> "expected (" + x + ", " + y + ", " + z + ") but was " + actual);
    }

    /** Whether MixinSquared keeps a foreign mixin's handler annotation (a mixin class as Mixin would load it). */
    public static boolean keeps(String mixin, String handler, Class<?> annotation) {
        // This builds a one-method class in memory: @Mixin goes in the invisible annotations, as a
        // class-retention annotation would be read, and the handler annotation goes in the visible
        // ones.
        ClassNode node = new ClassNode();
        node.name = mixin.replace('.', '/');
        // The lists are mutable ArrayLists, so adjust can remove entries from them.
        node.invisibleAnnotations = new ArrayList<>(List.of(new AnnotationNode(Type.getDescriptor(Mixin.class))));
        MethodNode method = new MethodNode(0, handler, "()V", null, null);
        method.visibleAnnotations = new ArrayList<>(List.of(new AnnotationNode(Type.getDescriptor(annotation))));
        node.methods.add(method);
        MixinSquared.adjust(node);
        // The result is false when adjust stripped the handler's only annotation.
        return !method.visibleAnnotations.isEmpty();
    }

    public static List<String> configMixins() {
        // The config is read from the test classpath. The "mixins" array is added before the
        // "client" array, and the names are relative to the mixin package. A missing array makes
        // getAsJsonArray return null, and forEach then throws.
        JsonObject config = new JsonParser().parse(new InputStreamReader(
                TestGame.class.getResourceAsStream("/hw_patches_archive.mixins.json"))).getAsJsonObject();
        List<String> mixins = new ArrayList<>();
        for (String list : List.of("mixins", "client")) {
            config.getAsJsonArray(list).forEach(entry -> mixins.add(entry.getAsString()));
        }
        return mixins;
    }

    /** The mixins of this mod's config whose members Mixin merged into their targets, every target loaded. */
    public static Set<String> appliedMixins() throws Exception {
        // A TreeSet keeps the names sorted and lists a mixin once, even when several of its
        // methods or targets were merged.
        Set<String> applied = new TreeSet<>();
        for (String name : configMixins()) {
            String mixin = "dev.patch.hwarchivepatch.mixin." + name;
            ClassNode node = new ClassNode();
            // The mixin's bytes are read as a resource, so the mixin class itself is not loaded.
            new ClassReader(ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")).accept(node, 0);
            for (String target : MixinSquared.targetsOf(node)) {
                // Class.forName loads the target, and Mixin applies its mixins at load time, so
                // the merged methods already exist when their annotations are read.
                for (Method method : Class.forName(target).getDeclaredMethods()) {
                    MixinMerged merged = method.getAnnotation(MixinMerged.class);
                    // A method counts only when its @MixinMerged names this mixin's full class
                    // name.
                    if (merged != null && merged.mixin().equals(mixin)) {
                        applied.add(name);
                    }
                }
            }
        }
        return applied;
    }
}
