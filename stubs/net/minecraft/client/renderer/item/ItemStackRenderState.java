package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's snapshot of an item to draw: the stack and how it is shown. */
public class ItemStackRenderState {
    /** The model box of a plain item: a flat square one pixel thick. */
    private static final AABB FLAT_ITEM = new AABB(0, 0, 7.5 / 16, 1, 1, 8.5 / 16);

    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext displayContext = ItemDisplayContext.FIXED;

    void set(ItemStack stack, ItemDisplayContext displayContext) {
        this.stack = stack;
        this.displayContext = displayContext;
    }

    /** Whether there is nothing to draw. */
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** The bounds of the item's model, in model units. */
    public AABB getModelBoundingBox() {
        return FLAT_ITEM;
    }

    /** Submits the item at the current pose. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (!isEmpty()) collector.submitItem(poseStack, displayContext, stack, lightCoords);
    }
}
