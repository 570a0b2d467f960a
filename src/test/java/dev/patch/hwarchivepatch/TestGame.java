package dev.patch.hwarchivepatch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import standin.loader.Launcher;

/** Starts the mod once per test JVM, as the launcher does, and keeps the status line it logged. */
public final class TestGame {
    public static final String STATUS;

    static {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.start();
        } finally {
            System.setErr(err);
        }
        STATUS = log.toString();
        err.print(STATUS);
    }

    private TestGame() {
    }

    public static void start() {
    }

    /** The mixins of this mod's config whose members Mixin merged into their targets, every target loaded. */
    public static Set<String> appliedMixins() throws Exception {
        JsonObject config = new JsonParser().parse(new InputStreamReader(
                TestGame.class.getResourceAsStream("/hw_patches_archive.mixins.json"))).getAsJsonObject();
        Set<String> applied = new TreeSet<>();
        for (String list : List.of("mixins", "client")) {
            for (JsonElement entry : config.getAsJsonArray(list)) {
                String mixin = "dev.patch.hwarchivepatch.mixin." + entry.getAsString();
                ClassNode node = new ClassNode();
                new ClassReader(ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")).accept(node, 0);
                List<Object> values = node.invisibleAnnotations.get(0).values;
                for (int i = 0; i < values.size(); i += 2) {
                    for (Object target : values.get(i).equals("value") || values.get(i).equals("targets") ? (List<?>) values.get(i + 1) : List.of()) {
                        for (Method method : Class.forName(target instanceof Type type ? type.getClassName() : (String) target).getDeclaredMethods()) {
                            MixinMerged merged = method.getAnnotation(MixinMerged.class);
                            if (merged != null && merged.mixin().equals(mixin)) {
                                applied.add(entry.getAsString());
                            }
                        }
                    }
                }
            }
        }
        return applied;
    }
}
