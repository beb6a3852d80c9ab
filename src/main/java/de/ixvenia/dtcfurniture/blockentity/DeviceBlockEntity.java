package de.ixvenia.dtcfurniture.blockentity;

import de.ixvenia.dtcfurniture.api.power.PowerModuleBlockEntity;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * The block entity behind the powered devices: switches, screens, doorbells,
 * fans and the like. Each is a {@link PowerModuleBlockEntity} that takes part
 * in the power graph as a node.
 *
 * <p>The per-kind behaviour is deliberately small and driven by the spec.
 */
public class DeviceBlockEntity extends PowerModuleBlockEntity implements TickingFurniture {

    private final BlockSpec spec;
    /** The on/off toggle of a screen; while off it stays unpowered. */
    private boolean on = true;
    /** The device's channel (0-3). */
    private int channel;
    /**
     * Ticks the doorbell button stays lit after a ring; this count is not saved.
     */
    private int ringTicks;

    public DeviceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.spec = ((FurnitureBlock) state.getBlock()).spec();
    }

    public BlockSpec spec() {
        return spec;
    }

    public boolean isOn() {
        return on;
    }

    public void toggleOn() {
        on = !on;
        setChanged();
        // Turning off cuts power at once; turning back on does not power the node here.
        if (!on) {
            // Switching off drops the node's power right away.
            setNodePowered(false);
        }
        syncDataToTrackingClients();
    }

    public int channel() {
        return channel;
    }

    /** The channel cycles 0-3. */
    public void nextChannel() {
        channel = (channel + 1) % 4;
        setChanged();
        syncDataToTrackingClients();
    }

    @Override
    public boolean canPowerTraverseNode() {
        BlockState blockState = getBlockState();
        // A switch is an ordinary power gate: it relays current only while its
        // enabled property is on. Everything else relays unconditionally.
        if ("switch".equals(spec.kind)) {
            // A switch without the ENABLED property never relays.
            return blockState.hasProperty(BlockStateProperties.ENABLED)
                    && blockState.getValue(BlockStateProperties.ENABLED);
        }
        return true;
    }

    /** A switched-off screen stays unpowered. */
    @Override
    public void setNodePowered(boolean powered) {
        if ("screen".equals(spec.kind)) {
            // A screen that is off reports unpowered whatever the graph says.
            powered &= on;
        }
        super.setNodePowered(powered);
    }

    /**
     * A small box around the device's interaction point: centred on its first
     * shape box (rotated with the block), just below that box's top, or at a
     * fixed height for a fan.
     */
    @Override
    public AABB getNodeInteractBox() {
        // Shapes are in 1/16 block units; with no shape, a 4-unit cube at the block's centre is
        // used.
        double[] shape = spec.shape.isEmpty() ? new double[]{6, 6, 6, 10, 10, 10}
                : spec.shape.getFirst();
        double[] world = FurnitureBlock.rotateBox(
                shape, FurnitureBlock.turns(getBlockState()));
        // The average of min and max, divided by 16: a box from 2 to 14 gives 0.5. The result is
        // block-local, with no world offset added.
        double cx = (world[0] + world[3]) / 32.0;
        double cz = (world[2] + world[5]) / 32.0;
        double y = "fan".equals(spec.kind)
                ? 0.9
                : (Math.min(world[4], 16) / 16.0) - 0.06;
        return new AABB(cx - 0.06, y - 0.06, cz - 0.06, cx + 0.06, y + 0.06, cz + 0.06);
    }

    /** Ring the doorbell and light its button. */
    public void ring() {
        // The count is set on both sides, but only the server lights the button, and only if it is
        // not lit already.
        ringTicks = 12;
        if (level != null && !level.isClientSide()) {
            BlockState st = getBlockState();
            if (st.hasProperty(BlockStateProperties.ENABLED)
                    && !st.getValue(BlockStateProperties.ENABLED)) {
                level.setBlock(worldPosition, st.setValue(BlockStateProperties.ENABLED, true), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public void tickFurniture(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) {
            return;
        }
        // Doorbell: the button stays lit for a moment after a ring, then fades.
        if ("doorbell".equals(spec.kind)) {
            // Unlit on the tick the countdown reaches 0, which is 12 ticks after a ring.
            if (ringTicks > 0 && --ringTicks == 0 && state.hasProperty(BlockStateProperties.ENABLED)) {
                level.setBlock(pos, state.setValue(BlockStateProperties.ENABLED, false), Block.UPDATE_ALL);
            } else if (ringTicks <= 0 && state.getValue(BlockStateProperties.ENABLED)) {
                level.setBlock(pos, state.setValue(BlockStateProperties.ENABLED, false), Block.UPDATE_ALL);
            }
        }
    }

    /** Whether a fan is currently spinning (node-fed). */
    public boolean fanSpinning() {
        BlockState st = getBlockState();
        return "fan".equals(spec.kind) && st.hasProperty(FurnitureProps.POWERED)
                && st.getValue(FurnitureProps.POWERED);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        on = input.getBooleanOr("On", true);
        channel = input.getIntOr("Channel", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("On", on);
        output.putInt("Channel", channel);
    }
}
