package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's access to the block a menu belongs to. */
public interface ContainerLevelAccess {
    /** Access to the block at the position. */
    static ContainerLevelAccess create(Level level, BlockPos pos) {
        BlockPos at = pos.immutable();
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> function) {
                return Optional.ofNullable(function.apply(level, at));
            }
        };
    }

    /** Applies the function to the level and position, if there are any. */
    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> function);

    /** Applies the function, or gives the fallback without a block. */
    default <T> T evaluate(BiFunction<Level, BlockPos, T> function, T fallback) {
        return evaluate(function).orElse(fallback);
    }
}
