// Stand-in for MixinSquared's @TargetHandler: names the foreign mixin and handler that an injector with
// method "@MixinSquared:Handler" targets, once that handler is merged into the target class.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface TargetHandler {
    String mixin();

    String name();
}
