// Stand-in for Immersive Portals' client world loader: a client level and level renderer per dimension, and
// running code with another world switched in as the client's current one.
package qouteall.imm_ptl.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ClientWorldLoader {
    private static final Map<ResourceKey<Level>, ClientLevel> WORLDS = new LinkedHashMap<>();
    private static final Map<ResourceKey<Level>, LevelRenderer> RENDERERS = new LinkedHashMap<>();
    private static boolean initialized;
    private static boolean worldSwitched;
    private static boolean creatingClientWorld;

    private ClientWorldLoader() {
    }

    /** Registers the client's current world and renderer as the player's. */
    public static void initialize() {
        Minecraft client = Minecraft.getInstance();
        WORLDS.clear();
        RENDERERS.clear();
        WORLDS.put(client.level.dimension(), client.level);
        RENDERERS.put(client.level.dimension(), client.levelRenderer);
        initialized = true;
    }

    /** Creates the client world of another dimension with its renderer, as IP does when one is first seen. */
    public static ClientLevel createClientWorld(ResourceKey<Level> dimension) {
        creatingClientWorld = true;
        try {
            ClientLevel world = new ClientLevel(dimension);
            LevelRenderer renderer = new LevelRenderer();
            WORLDS.put(dimension, world);
            RENDERERS.put(dimension, renderer);
            withSwitchedWorld(world, renderer::allChanged);
            return world;
        } finally {
            creatingClientWorld = false;
        }
    }

    public static boolean getIsInitialized() {
        return initialized;
    }

    public static boolean getIsWorldSwitched() {
        return worldSwitched;
    }

    public static boolean getIsCreatingClientWorld() {
        return creatingClientWorld;
    }

    public static List<ClientLevel> getClientWorlds() {
        return new ArrayList<>(WORLDS.values());
    }

    public static ClientLevel getOptionalWorld(ResourceKey<Level> dimension) {
        return WORLDS.get(dimension);
    }

    public static ClientLevel getWorld(ResourceKey<Level> dimension) {
        return WORLDS.get(dimension);
    }

    public static LevelRenderer getWorldRenderer(ResourceKey<Level> dimension) {
        return RENDERERS.get(dimension);
    }

    public static void withSwitchedWorld(ClientLevel world, Runnable action) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        LevelRenderer renderer = client.levelRenderer;
        boolean switched = worldSwitched;
        client.level = world;
        client.levelRenderer = RENDERERS.getOrDefault(world.dimension(), renderer);
        worldSwitched = world != level || switched;
        try {
            action.run();
        } finally {
            client.level = level;
            client.levelRenderer = renderer;
            worldSwitched = switched;
        }
    }

    /** Old IP's tick of the remote (non-player) client worlds, each with its world switched in. */
    public static void tick() {
        ClientLevel player = Minecraft.getInstance().level;
        for (ClientLevel world : getClientWorlds()) {
            if (world != player) {
                withSwitchedWorld(world, () -> tickRemoteWorld(world));
            }
        }
    }

    // ticking the world's entities and chunks is the game's part and not done here
    private static void tickRemoteWorld(ClientLevel world) {
    }
}
