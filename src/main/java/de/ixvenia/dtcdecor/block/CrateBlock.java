package de.ixvenia.dtcdecor.block;

import de.ixvenia.dtcdecor.spec.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A decor crate: shaped like any decor block, but it holds items in a {@link CrateBlockEntity}
 * that opens as a chest menu on a click and spills its contents when broken.
 */
public class CrateBlock extends DecorBlock implements EntityBlock {

    /** Built only through {@link DecorBlock#create}, which hands the spec to the state definition. */
    public CrateBlock(BlockSpec spec, BlockBehaviour.Properties props) {
        super(spec, props);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrateBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CrateBlockEntity crate)) {
            return InteractionResult.PASS;
        }
        // The client only confirms; the menu is opened by the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        player.openMenu(crate);
        return InteractionResult.SUCCESS_SERVER;
    }
}
