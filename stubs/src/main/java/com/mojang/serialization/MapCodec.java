// Stand-in for DataFixerUpper's MapCodec (Minecraft 1.21.11 stand-in; not the real library).
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> defaultValue) {
        return new MapCodec<>() { };
    }
}
