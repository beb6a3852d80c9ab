package com.mojang.datafixers.util;

/** Stand-in for the data fixer library's function of 3 arguments. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
