package de.ixvenia.b7power.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Stand-in for b7_power's grid lamp switch: it turns the lamps on its grid on or off. */
public final class LampSwitch {
    /** How far the switch's grid reaches, in blocks. */
    private static final int RANGE = 8;

    private LampSwitch() {}

    /**
     * Turns every lamp the switch may switch within reach on or off; returns how many it
     * switched.
     */
    public static int switchLamps(ServerLevel level, BlockPos pos, boolean lit) {
        int switched = 0;
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-RANGE, -RANGE, -RANGE), pos.offset(RANGE, RANGE, RANGE))) {
            BlockState state = level.getBlockState(at);
            if (state.hasProperty(BlockStateProperties.LIT) && litSwitchable0(state.getBlock()) && state.getValue(BlockStateProperties.LIT) != lit) {
                level.setBlock(at.immutable(), state.setValue(BlockStateProperties.LIT, lit), Block.UPDATE_ALL);
                switched++;
            }
        }
        return switched;
    }

    /** Whether the switch may turn the block's light: b7_power's own lamps. */
    static boolean litSwitchable0(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("b7_power");
    }
}
