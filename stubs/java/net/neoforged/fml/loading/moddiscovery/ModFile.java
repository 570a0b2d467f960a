// Stand-in for FML's mod file: resources are looked up in the folder that stands for the jar.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModFile {
    private final Path root;

    public ModFile(Path root) {
        this.root = root;
    }

    public Path findResource(String... path) {
        return root.resolve(String.join("/", path));
    }
}
