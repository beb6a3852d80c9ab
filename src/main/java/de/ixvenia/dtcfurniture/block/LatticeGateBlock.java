package de.ixvenia.dtcfurniture.block;

import com.mojang.serialization.MapCodec;

import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * Lattice gate — a regular {@link FenceGateBlock} (oak wood type for its sounds)
 * that carries its catalog spec.
 */
public class LatticeGateBlock extends FenceGateBlock {
    private final BlockSpec spec;

    public LatticeGateBlock(BlockBehaviour.Properties properties, BlockSpec spec) {
        // Oak is passed only for its sounds; behaviour otherwise matches a regular gate.
        super(WoodType.OAK, properties);
        this.spec = spec;
    }

    public BlockSpec spec() {
        return spec;
    }

    @Override
    public MapCodec<FenceGateBlock> codec() {
        // Always decodes to this instance; the spec is not part of the codec.
        return MapCodec.unit(this);
    }
}
