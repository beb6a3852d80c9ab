/*
 * A single-slot water tank for fixtures, which keeps a dirty flag and copies both the fill level
 * and the dirt into the block state. Every change to the tank's contents calls onTankChanged
 * through the handler's callback. Fill and drain raise selfChange around their transaction, so
 * their own changes skip the water supply lookup, then call onTankChanged again once the dirty
 * flag is settled. The head half of a two-block bath also rewrites its bottom half's state.
 * lastAmount is kept across calls so that only growth in the water counts as new water arriving.
 */
package de.ixvenia.dtcfurniture.blockentity;

import de.calsator.neofab.neoforge.fluids.FluidStack;
import de.calsator.neofab.neoforge.transfer.fluid.FluidResource;
import de.calsator.neofab.neoforge.transfer.fluid.FluidStacksResourceHandler;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;
import de.ixvenia.dtcfurniture.api.water.WaterSupply;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The one-slot water tank behind the water-bearing fixtures. Besides the
 * amount it tracks whether the held water is dirty ({@link #isDirty()}) and
 * mirrors both into the block state.
 */
public class FixtureBlockEntity extends BlockEntity {

    public static final String TAG_TANK = "FluidTank";
    public static final String TAG_DIRTY = "DirtyWater";

    private final BlockSpec spec;
    private final FluidStacksResourceHandler tank;
    /** True when the held water is dirty. */
    private boolean dirty;
    /** Set while {@link #fill} and {@link #drain} change the tank, so those
     *  changes skip the water supply check. */
    private boolean selfChange;
    /**
     * The amount seen at the last onTankChanged, or at load; an external insert is detected by the
     * amount rising above it.
     */
    private int lastAmount;

    public FixtureBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.spec = ((FurnitureBlock) state.getBlock()).spec();
        // The capacity is at least 250 even when the spec gives a smaller or zero tank; capacity()
        // repeats the same formula, so the two must stay in step.
        this.tank = new FluidStacksResourceHandler(1, Math.max(250, spec.tank)) {
            @Override
            public boolean isValid(int index, FluidResource resource) {
                return resource.getFluid().isSame(Fluids.WATER);
            }

            @Override
            protected void onContentsChanged(int index, FluidStack previous) {
                // Fires for outside inserts and extracts too, which is how water added by pipes or
                // buckets reaches the supply check.
                FixtureBlockEntity.this.onTankChanged();
            }
        };
    }

    public FluidStacksResourceHandler tank() {
        return tank;
    }

    public int capacity() {
        return Math.max(250, spec.tank);
    }

    public int amount() {
        return (int) tank.getAmountAsLong(0);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        if (dirty != value) {
            dirty = value;
            // Going through onTankChanged puts the new flag into the DIRTY block property at once.
            onTankChanged();
        }
    }

    /**
     * Add water; when {@code tainted} and anything went in, the tank's water
     * becomes dirty.
     */
    public int fill(int amount, boolean tainted) {
        selfChange = true;
        int done;
        try (Transaction tx = Transaction.openRoot()) {
            done = tank.insert(0, FluidResource.of(Fluids.WATER), amount, tx);
            tx.commit();
        } finally {
            // Cleared in finally so that a failing insert cannot leave later outside changes
            // skipping the supply check.
            selfChange = false;
        }
        if (done > 0 && tainted) {
            dirty = true;
        }
        if (done > 0) {
            // Called again after the transaction because the callback inside it ran before the
            // taint was set.
            onTankChanged();
        }
        return done;
    }

    /** Drink or scoop; a fully emptied tank forgets its taint. */
    public int drain(int amount) {
        selfChange = true;
        int done;
        try (Transaction tx = Transaction.openRoot()) {
            done = tank.extract(0, FluidResource.of(Fluids.WATER), amount, tx);
            tx.commit();
        } finally {
            selfChange = false;
        }
        // Checked even when nothing was extracted, so an empty tank always ends up clean.
        if (amount() == 0) {
            dirty = false;
        }
        if (done > 0) {
            onTankChanged();
        }
        return done;
    }

    public boolean holds(Fluid fluid) {
        return !tank.getResource(0).isEmpty() && tank.getResource(0).getFluid().isSame(fluid);
    }

    protected void onTankChanged() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }
        int amount = amount();
        // Water added from outside takes its cleanliness from the water supply
        // at this position; clean water only clears the taint of an empty tank.
        if (!selfChange && amount > lastAmount && level instanceof ServerLevel sl) {
            WaterSupply.Answer answer = WaterSupply.query(sl, worldPosition);
            if (answer.kind() == WaterSupply.Kind.DIRTY) {
                dirty = true;
            } else if (answer.kind() == WaterSupply.Kind.CLEAN && lastAmount == 0) {
                dirty = false;
            }
        }
        if (amount == 0) {
            dirty = false;
        }
        lastAmount = amount;

        BlockState state = getBlockState();
        // The amount is mapped onto levels 0 to 3, and any water shows at least 1. With capacity
        // 1000: 100 gives round(0.3)=0, raised to 1; 500 gives round(1.5)=2; 1000 gives 3.
        int fill = amount() <= 0 ? 0 : Math.max(1, Math.round(amount() * 3.0f / capacity()));
        BlockState updated = state;
        if (updated.hasProperty(FurnitureProps.FILL)) {
            updated = updated.setValue(FurnitureProps.FILL, Math.min(3, fill));
        }
        if (updated.hasProperty(FurnitureProps.DIRTY)) {
            // An empty tank never shows as dirty, even if the flag were set.
            updated = updated.setValue(FurnitureProps.DIRTY, dirty && fill > 0);
        }
        // Block states are shared instances, so an identity check is enough to tell whether
        // setValue changed anything and to skip a block update.
        if (updated != state) {
            level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        }
        // Two-block baths show the water on both halves; keep the bottom part
        // in step with the head part's tank.
        if (state.hasProperty(FurnitureProps.BATH_PART)
                && state.getValue(FurnitureProps.BATH_PART) == FurnitureProps.BathPart.HEAD) {
            // The bottom half lies one block opposite the head's facing.
            BlockPos feet = worldPosition.relative(
                    state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
            BlockState other = level.getBlockState(feet);
            // Checking the block first guards the BATH_PART lookup, since a different block at
            // that spot may lack the property.
            if (other.is(state.getBlock())
                    && other.getValue(FurnitureProps.BATH_PART) == FurnitureProps.BathPart.BOTTOM) {
                BlockState oUpdated = other;
                if (oUpdated.hasProperty(FurnitureProps.FILL)) {
                    oUpdated = oUpdated.setValue(FurnitureProps.FILL, Math.min(3, fill));
                }
                if (oUpdated.hasProperty(FurnitureProps.DIRTY)) {
                    oUpdated = oUpdated.setValue(FurnitureProps.DIRTY, dirty && fill > 0);
                }
                if (oUpdated != other) {
                    level.setBlock(feet, oUpdated, Block.UPDATE_ALL);
                }
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child(TAG_TANK).ifPresent(tank::deserialize);
        dirty = input.getBooleanOr(TAG_DIRTY, false);
        // Without this seed, the first change after loading would count the saved water as newly
        // added and query the supply.
        lastAmount = amount();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child(TAG_TANK));
        output.putBoolean(TAG_DIRTY, dirty);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the tank and the dirty flag through the same save path used for
        // disk.
        return saveCustomOnly(registries);
    }
}
