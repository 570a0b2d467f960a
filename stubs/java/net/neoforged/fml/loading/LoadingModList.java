// Stand-in for FML's list of loaded mod files. The installed mods are the launcher's input: the system
// property hw.mods lists mod ids, each optionally as id=folder, the folder standing for the mod's jar
// (default stubs/jars/<id>). This mod itself is always loaded.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList(System.getProperty("hw.mods", ""));

    private final Map<String, ModFileInfo> mods = new LinkedHashMap<>();

    private LoadingModList(String spec) {
        mods.put("hw_patches_archive", new ModFileInfo(Path.of("target/classes")));
        for (String entry : spec.split(",")) {
            String[] parts = entry.trim().split("=", 2);
            if (!parts[0].isEmpty()) {
                mods.put(parts[0], new ModFileInfo(Path.of(parts.length > 1 ? parts[1] : "stubs/jars/" + parts[0])));
            }
        }
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    public ModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    /** The mixin configs to apply: those named in this mod's neoforge.mods.toml and each installed
     *  stand-in mod's {@code <id>.mixins.json}. */
    public List<String> getMixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try (InputStream toml = loader.getResourceAsStream("META-INF/neoforge.mods.toml")) {
            Matcher matcher = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                configs.add(matcher.group(1));
            }
        }
        for (String modId : mods.keySet()) {
            if (loader.getResource(modId + ".mixins.json") != null && !configs.contains(modId + ".mixins.json")) {
                configs.add(modId + ".mixins.json");
            }
        }
        return configs;
    }
}
