/*
 * Builds one fixed outline for the lamp pole's base, a low plinth merged with the pole's own
 * outline from LampSpecs, and returns it for every state.
 */
package de.calsator.deko.light;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fuss der Strassenlaterne: ein Sockel, aus dem der Mast ({@code pole} der Fassung) aufsteigt. */
public final class LampPoleBaseBlock extends Block {
    /**
     * Block.box takes pixels, so the plinth spans x and z from 3 to 13 and y from 0 to 4.
     */
    private static final VoxelShape SOCKEL = Block.box(3, 0, 3, 13, 4, 13);

    private final VoxelShape shape;

    public LampPoleBaseBlock(BlockBehaviour.Properties props) {
        super(props);
        // The pole box goes through LampPoleBlock.boxes unrotated, the same outline the pole block
        // itself gets.
        this.shape = Shapes.or(SOCKEL, LampPoleBlock.boxes(List.of(LampSpecs.pole().shape())));
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        // There is no getCollisionShape override here, so collision follows the block's default,
        // not the pole's collision boxes.
        return shape;
    }
}
