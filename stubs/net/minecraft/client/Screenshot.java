package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's screenshot taker. The headless client draws no pixels, so no image is
 * written; the message tells so.
 */
public final class Screenshot {
    private Screenshot() {}

    /** Would save the target's pixels under {@code screenshots/<name>} in the game directory. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> message) {
        message.accept(Component.literal("No screenshot " + name + ": the headless client draws no pixels"));
    }
}
