// Stand-in for Mojang DataFixerUpper's codec: only the unit codec that a ticket type is created with.
package com.mojang.serialization;

public interface Codec<A> {
    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
        };
    }
}
