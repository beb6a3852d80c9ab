package net.minecraft.util;

/** Stand-in for Minecraft's three-way answer: yes, no, or leave it to the default. */
public enum TriState {
    TRUE, FALSE, DEFAULT
}
