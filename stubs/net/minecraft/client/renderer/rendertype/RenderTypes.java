package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's factory of render types: each type is named after its kind and texture. */
public final class RenderTypes {
    private RenderTypes() {}

    /** The render type of entity geometry with cut-out transparency, for the given texture. */
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout " + texture);
    }

    /** The render type of glowing parts drawn at full brightness (eyes), for the given texture. */
    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes " + texture);
    }
}
