// Stand-in for (old) Sodium's occlusion culler: a breadth-first search over sections from the viewport's
// section, visiting those in the frustum and within the search distance; with occlusion culling on it does
// not pass through occluding sections. The search distance counts from the start section.
package net.caffeinemc.mods.sodium.client.render.chunk.occlusion;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.RenderSectionVisitor;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.core.SectionPos;

public class OcclusionCuller {
    private final Map<SectionPos, RenderSection> sections = new HashMap<>();

    public OcclusionCuller(List<RenderSection> sections) {
        for (RenderSection section : sections) {
            this.sections.put(SectionPos.of(section.x(), section.y(), section.z()), section);
        }
    }

    protected RenderSection getRenderSection(int x, int y, int z) {
        return sections.get(SectionPos.of(x, y, z));
    }

    public static boolean isWithinFrustum(Viewport viewport, RenderSection section) {
        return viewport.isBoxVisible(section);
    }

    public void findVisible(RenderSectionVisitor visitor, Viewport viewport, float searchDistance, boolean useOcclusionCulling, int frame) {
        Deque<RenderSection> queue = new ArrayDeque<>();
        init(queue, viewport);
        Set<RenderSection> seen = new HashSet<>(queue);
        RenderSection origin = queue.peek();
        while (!queue.isEmpty()) {
            RenderSection section = queue.poll();
            visitor.visit(section, true);
            if (useOcclusionCulling && section.occluding()) {
                continue;
            }
            for (int[] step : new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
                RenderSection next = getRenderSection(section.x() + step[0], section.y() + step[1], section.z() + step[2]);
                if (next != null && !seen.contains(next) && isWithinFrustum(viewport, next)
                        && Math.abs(next.x() - origin.x()) + Math.abs(next.y() - origin.y()) + Math.abs(next.z() - origin.z()) <= searchDistance / 16) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
    }

    private void init(Deque<RenderSection> queue, Viewport viewport) {
        // Outside sections -4 to 19 nothing is found here; Sodium starts from the world's edge
        // instead.
        if (viewport.getChunkCoord().y() >= -4 && viewport.getChunkCoord().y() < 20) {
            initWithinWorld(queue, viewport);
        }
    }

    private void initWithinWorld(Deque<RenderSection> queue, Viewport viewport) {
        SectionPos origin = viewport.getChunkCoord();
        RenderSection start = getRenderSection(origin.x(), origin.y(), origin.z());
        if (start != null && isWithinFrustum(viewport, start)) {
            queue.add(start);
        }
    }
}
