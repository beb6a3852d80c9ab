package de.calsator.neofab.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/**
 * A capability that blocks offer through their block entities, with the providers registered for
 * it per block entity type.
 *
 * @param <T> the capability's type
 * @param <C> the context of a query, such as the side; may be null
 */
public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new ConcurrentHashMap<>();

    BlockCapability(Identifier name) {
        this.name = name;
    }

    /** Adds a provider for block entities of the type; providers are asked in the order they were added. */
    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>())
                .add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /**
     * The capability of the block entity at the position: the first non-null answer of the
     * providers registered for its type, or null if there is no block entity or no answer.
     */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable C context) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> provider : providers.getOrDefault(blockEntity.getType(), List.of())) {
            T capability = provider.getCapability(blockEntity, context);
            if (capability != null) return capability;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability{" + name + "}";
    }
}
