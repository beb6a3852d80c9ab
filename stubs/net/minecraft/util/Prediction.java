package net.minecraft.util;

/** Stand-in for Minecraft's note on whether the client also predicts an inventory change. */
public enum Prediction {
    /** Only the server makes the change; the client learns of it afterwards. */
    SERVER_ONLY
}
