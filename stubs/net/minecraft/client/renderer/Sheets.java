package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Stand-in for Minecraft's render types of the texture sheets. */
public final class Sheets {
    private static final RenderType TRANSLUCENT_BLOCK_ITEM = new RenderType("translucent_block_item_sheet");
    private static final RenderType CUTOUT_BLOCK_ITEM = new RenderType("cutout_block_item_sheet");

    private Sheets() {}

    /** The render type of translucent block items. */
    public static RenderType translucentBlockItemSheet() {
        return TRANSLUCENT_BLOCK_ITEM;
    }

    /** The render type of cut-out block items. */
    public static RenderType cutoutBlockItemSheet() {
        return CUTOUT_BLOCK_ITEM;
    }
}
