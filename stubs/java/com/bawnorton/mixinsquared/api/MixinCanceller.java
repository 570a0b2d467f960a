// Stand-in for MixinSquared's canceller API: a canceller may stop another mod's mixin from applying.
package com.bawnorton.mixinsquared.api;

import java.util.List;

public interface MixinCanceller {
    boolean shouldCancel(List<String> targetClassNames, String mixinClassName);
}
