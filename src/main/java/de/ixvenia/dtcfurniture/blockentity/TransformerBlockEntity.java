package de.ixvenia.dtcfurniture.blockentity;

import de.calsator.neofab.neoforge.transfer.energy.EnergyHandler;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;
import de.ixvenia.dtcfurniture.Config;
import de.ixvenia.dtcfurniture.api.power.PowerSourceBlockEntity;
import de.ixvenia.dtcfurniture.block.FurnitureProps;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The energy transformer: a power source fed with Forge Energy from other mods' cables instead of
 * fuel. Energy comes in through {@link #energy()} into a buffer; while the buffer holds a tick's
 * worth and cables lead from the transformer, it powers its grid and spends
 * {@code transformerFePerTick} each tick. An overload trips it; it tries again after a pause.
 */
public class TransformerBlockEntity extends PowerSourceBlockEntity {
    /** The most energy the buffer holds. */
    public static final int CAPACITY = 100_000;
    /** Ticks an overload keeps the transformer off before it tries again. */
    public static final int OVERLOAD_PAUSE = 100;

    private static final String TAG_ENERGY = "Energy";

    private final EnergyHandler energy = new Buffer();
    private int stored;
    /** Ticks left before a tripped transformer tries again. */
    private int pause;
    /** Game time of the last early tick, so the node ticks at most once per game tick. */
    private long lastTick = Long.MIN_VALUE;

    public TransformerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The handler other mods insert energy through. */
    public EnergyHandler energy() {
        return energy;
    }

    /** The energy in the buffer. */
    public int stored() {
        return stored;
    }

    /** Energy spent per tick while running, from the server config. */
    private static int perTick() {
        return Config.SERVER.transformerFePerTick.getAsInt();
    }

    @Override
    public boolean isNodePowered() {
        BlockState state = getBlockState();
        return state.hasProperty(FurnitureProps.POWERED) && state.getValue(FurnitureProps.POWERED);
    }

    @Override
    public void setNodePowered(boolean powered) {
        if (level == null || level.isClientSide() || isRemoved()) {
            return;
        }
        BlockState state = getBlockState();
        if (state.hasProperty(FurnitureProps.POWERED) && state.getValue(FurnitureProps.POWERED) != powered) {
            level.setBlock(worldPosition, state.setValue(FurnitureProps.POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    public void onNodeOverloaded() {
        pause = OVERLOAD_PAUSE;
        setNodePowered(false);
    }

    @Override
    public void earlyNodeTick(Level level) {
        if (level != this.level || isRemoved() || level.isClientSide()) {
            return;
        }
        // Several networks can reach this in one game tick; only the first call works.
        if (lastTick == level.getGameTime()) {
            return;
        }
        lastTick = level.getGameTime();
        if (overloaded && --pause <= 0) {
            // The pause is over: the next search decides whether the grid is still too big.
            setNodeOverloaded(false);
        }
        int cost = perTick();
        // Running needs a tick's energy and a cable to supply; an unlinked transformer keeps its
        // charge.
        setNodePowered(!overloaded && stored >= cost && !connections.isEmpty());
        super.earlyNodeTick(level);
        // Energy is spent only when the grid search found no overload.
        if (isNodePowered() && !overloaded) {
            stored -= cost;
            // Saved every 20 ticks rather than every tick.
            if (level.getGameTime() % 20 == 0) {
                setChanged();
            }
        }
    }

    /** The line shown when the transformer is clicked: state, energy and cables. */
    public Component status() {
        // Charged but off means no cable leads away yet.
        String state = overloaded ? "overloaded"
                : isNodePowered() ? "running"
                : stored < perTick() ? "empty" : "idle";
        return Component.translatable("message.b7_furniture.transformer.status",
                Component.translatable("message.b7_furniture.transformer." + state),
                stored, CAPACITY, connections.size(), getNodeMaximumConnections());
    }

    @Override
    public void readNodeNbt(ValueInput input) {
        super.readNodeNbt(input);
        stored = Math.clamp(input.getIntOr(TAG_ENERGY, 0), 0, CAPACITY);
    }

    @Override
    public void writeNodeNbt(ValueOutput output) {
        super.writeNodeNbt(output);
        output.putInt(TAG_ENERGY, stored);
    }

    /** The buffer as seen by other mods: it only takes energy in. */
    private final class Buffer implements EnergyHandler {
        @Override
        public int insert(int amount, Transaction transaction) {
            int moved = Math.min(amount, CAPACITY - stored);
            if (moved <= 0) {
                return 0;
            }
            // The first change in a transaction remembers the level before it, for a roll back.
            int before = stored;
            transaction.enlist(this, () -> stored = before, TransformerBlockEntity.this::setChanged);
            stored += moved;
            return moved;
        }
    }
}
