/*
 * Gives the street-lamp pole an outline and a separate collision shape, both built once in the
 * constructor from the pole entry of LampSpecs and returned unchanged for every state; the static
 * boxes helper is shared with LampPoleBaseBlock.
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

/** Mast der Strassenlaterne: Umriss und Kollision aus dem Eintrag {@code pole} der Fassung. */
public final class LampPoleBlock extends Block {
    private final VoxelShape shape;
    private final VoxelShape collision;

    public LampPoleBlock(BlockBehaviour.Properties props) {
        super(props);
        LampSpec pole = LampSpecs.pole();
        // The outline comes from the single shape box, the collision from the list of collision
        // boxes, so the two can differ.
        this.shape = boxes(List.of(pole.shape()));
        this.collision = boxes(pole.collision());
    }

    /** Boxen in Pixeln, ungedreht. */
    static VoxelShape boxes(List<double[]> boxes) {
        // Starting from empty means an empty list gives an empty shape; each array is read as min
        // x, y, z, then max x, y, z.
        VoxelShape out = Shapes.empty();
        for (double[] b : boxes) out = Shapes.or(out, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
        return out;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return shape;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return collision;
    }
}
