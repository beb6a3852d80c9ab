package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's screenshot taker. The headless client draws no pixels, so the image it
 * saves is blank.
 */
public final class Screenshot {
    private Screenshot() {}

    /** Saves the target's pixels (blank) as a PNG under {@code screenshots/<name>} in the game directory. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> message) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(target.width / downscale, target.height / downscale, BufferedImage.TYPE_INT_RGB), "png", file);
            message.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            message.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
