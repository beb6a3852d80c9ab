package com.dtc.immersiveloot.adapter;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for DTC Immersive Loot's content adapter: how a content mod announces itself to the
 * loot integration.
 */
public interface ContentAdapter {

    /** The namespace of the blocks this adapter speaks for. */
    String modId();

    /** Whether the block with this id opens and fills by the content mod's own mechanism. */
    boolean ownMechanism(Identifier id);
}
