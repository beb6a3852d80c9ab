/*
 * Power-module block entity for wired lamps, whose node interaction box follows the lamp's rotated
 * node position.
 */
package de.calsator.deko.light;

import de.ixvenia.dtcfurniture.api.power.PowerModuleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * BlockEntity der {@code _wired}-Lampe: Stromanschluss mit Knoten an der
 * gedrehten Position der Lampe.
 */
public final class LampBlockEntity extends PowerModuleBlockEntity {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public LampBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) LampRegistry.BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public AABB getNodeInteractBox() {
        BlockState state = getBlockState();
        // If the block here is no longer a LampBlock, the base class's DEFAULT_NODE_BOX is used
        // instead.
        return state.getBlock() instanceof LampBlock lamp ? lamp.nodeBox(state) : DEFAULT_NODE_BOX;
    }
}
