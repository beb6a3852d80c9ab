package net.minecraft.util;

/** Stand-in for Minecraft's collector of problems met while data is read or written. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {};

    void report(String message);
}
