package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's block tags, read from {@code data/<ns>/tags/block/<path>.json}. */
public final class BlockTags {
    /** Blocks an entity can climb like a ladder. */
    public static final TagKey<Block> CLIMBABLE = create("climbable");
    /** Blocks a pickaxe is the right tool for. */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
