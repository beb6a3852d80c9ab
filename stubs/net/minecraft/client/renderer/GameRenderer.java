package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's game renderer: the pick of what the crosshair rests on, and its main render target, which stays empty. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Picks the block the player looks at within reach, or a miss, into the client's hit result. */
    public void pick(float partialTick) {
        if (minecraft.level == null || minecraft.player == null) {
            minecraft.hitResult = null;
            return;
        }
        Vec3 eye = minecraft.player.getEyePosition(partialTick);
        Vec3 end = eye.add(minecraft.player.getViewVector(partialTick).scale(minecraft.player.blockInteractionRange()));
        minecraft.hitResult = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, minecraft.player));
    }

    /** The frame buffer the frame is drawn into. */
    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
