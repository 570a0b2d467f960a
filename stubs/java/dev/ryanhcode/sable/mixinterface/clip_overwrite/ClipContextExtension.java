// Stand-in for Sable's clip context extension: a clip may ignore main-level blocks.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

public interface ClipContextExtension {
    void sable$setIgnoreMainLevel(boolean ignore);

    boolean sable$ignoreMainLevel();
}
