/*
 * Wraps java.util.Random behind six draws; unlike Minecraft's RandomSource, it has no fork,
 * setSeed or other helpers.
 */
package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's random source. */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public long nextLong() { return random.nextLong(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    long nextLong();

    double nextGaussian();
}
