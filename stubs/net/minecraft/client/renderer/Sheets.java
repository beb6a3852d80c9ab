package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Stand-in for Minecraft's render types of the texture sheets. */
public final class Sheets {
    private static final RenderType TRANSLUCENT_BLOCK_ITEM = new RenderType("translucent_block_item_sheet");

    private Sheets() {}

    /** The render type of translucent block items. */
    public static RenderType translucentBlockItemSheet() {
        return TRANSLUCENT_BLOCK_ITEM;
    }
}
