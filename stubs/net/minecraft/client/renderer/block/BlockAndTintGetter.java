package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

/** Stand-in for Minecraft's block access while a section mesh is built: the blocks and block entities of a level. */
public interface BlockAndTintGetter extends BlockGetter {
}
