// Stand-in for FML's mod file info: the mod's jar is a folder.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModFileInfo {
    private final ModFile file;

    public ModFileInfo(Path root) {
        this.file = new ModFile(root);
    }

    public ModFile getFile() {
        return file;
    }
}
