package de.ixvenia.dtcfurniture.block;

import com.mojang.serialization.MapCodec;

import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Lattice fence — a regular {@link FenceBlock} (same shape, rendering and connection
 * logic) that carries its catalog spec.
 */
public class LatticeFenceBlock extends FenceBlock {
    /**
     * Kept so catalog code can read the spec from the block instance.
     */
    private final BlockSpec spec;

    public LatticeFenceBlock(BlockBehaviour.Properties properties, BlockSpec spec) {
        super(properties);
        this.spec = spec;
    }

    public BlockSpec spec() {
        return spec;
    }

    @Override
    public MapCodec<FenceBlock> codec() {
        // Always decodes to this instance; the spec is not part of the codec.
        return MapCodec.unit(this);
    }
}
