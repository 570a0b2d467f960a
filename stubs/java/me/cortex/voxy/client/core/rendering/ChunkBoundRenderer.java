// Stand-in for Voxy's chunk-bound renderer: the sections it bounds (Voxy Neo puts them, Voxy Cortex adds and
// removes them).
package me.cortex.voxy.client.core.rendering;

import java.util.HashSet;
import java.util.Set;

public class ChunkBoundRenderer {
    public final Set<Long> sections = new HashSet<>();

    public void reset() {
        sections.clear();
    }

    public void put(long pos) {
        sections.add(pos);
    }

    public void addSection(long pos) {
        sections.add(pos);
    }

    public void removeSection(long pos) {
        sections.remove(pos);
    }
}
