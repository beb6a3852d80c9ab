package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's wood types: a name, its block set type and the fence gate sounds. */
public record WoodType(String name, BlockSetType setType, SoundEvent fenceGateClose, SoundEvent fenceGateOpen) {
    private static final List<WoodType> VALUES = new ArrayList<>();

    public static final WoodType OAK = register("oak", BlockSetType.OAK, "fence_gate");
    public static final WoodType SPRUCE = register("spruce", BlockSetType.SPRUCE, "fence_gate");
    public static final WoodType BIRCH = register("birch", BlockSetType.BIRCH, "fence_gate");
    public static final WoodType ACACIA = register("acacia", BlockSetType.ACACIA, "fence_gate");
    public static final WoodType CHERRY = register("cherry", BlockSetType.CHERRY, "cherry_wood_fence_gate");
    public static final WoodType JUNGLE = register("jungle", BlockSetType.JUNGLE, "fence_gate");
    public static final WoodType DARK_OAK = register("dark_oak", BlockSetType.DARK_OAK, "fence_gate");
    public static final WoodType PALE_OAK = register("pale_oak", BlockSetType.PALE_OAK, "fence_gate");
    public static final WoodType CRIMSON = register("crimson", BlockSetType.CRIMSON, "nether_wood_fence_gate");
    public static final WoodType WARPED = register("warped", BlockSetType.WARPED, "nether_wood_fence_gate");
    public static final WoodType MANGROVE = register("mangrove", BlockSetType.MANGROVE, "fence_gate");
    public static final WoodType BAMBOO = register("bamboo", BlockSetType.BAMBOO, "bamboo_wood_fence_gate");

    /** Every wood type, in the order they were made. */
    public static Stream<WoodType> values() {
        return VALUES.stream();
    }

    /**
     * Builds new SoundEvent objects from the ids block.<gate>.close and block.<gate>.open, while
     * Minecraft's wood types reuse the shared events in SoundEvents. The record also lacks the
     * block sound types that Minecraft's wood types carry.
     */
    private static WoodType register(String name, BlockSetType setType, String gate) {
        WoodType type = new WoodType(name, setType,
                new SoundEvent(Identifier.withDefaultNamespace("block." + gate + ".close")),
                new SoundEvent(Identifier.withDefaultNamespace("block." + gate + ".open")));
        VALUES.add(type);
        return type;
    }
}
