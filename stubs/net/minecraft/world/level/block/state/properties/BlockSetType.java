/*
 * Imitates Minecraft's block set types. register builds each type from three sound-name stems and
 * gives MOBS sensitivity to plates whose stem starts with stone or metal, and EVERYTHING to all
 * others. It then adds the type to the list that values streams in creation order.
 */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for Minecraft's block set types: the material of doors, trapdoors, pressure plates
 * and buttons, whether a hand opens them, and the sounds they make.
 */
public record BlockSetType(String name, boolean canOpenByHand, PressurePlateSensitivity pressurePlateSensitivity, SoundEvent doorClose, SoundEvent doorOpen,
        SoundEvent trapdoorClose, SoundEvent trapdoorOpen, SoundEvent pressurePlateClickOff,
        SoundEvent pressurePlateClickOn, SoundEvent buttonClickOff, SoundEvent buttonClickOn) {
    /** What presses a pressure plate of the set: any entity, or only living ones. */
    public enum PressurePlateSensitivity { EVERYTHING, MOBS }

    private static final List<BlockSetType> VALUES = new ArrayList<>();

    public static final BlockSetType IRON = register("iron", false, "iron", "metal_pressure_plate", "stone_button");
    public static final BlockSetType COPPER = register("copper", true, "copper", "metal_pressure_plate", "stone_button");
    public static final BlockSetType GOLD = register("gold", false, "iron", "metal_pressure_plate", "stone_button");
    public static final BlockSetType STONE = register("stone", true, "iron", "stone_pressure_plate", "stone_button");
    public static final BlockSetType POLISHED_BLACKSTONE = register("polished_blackstone", true, "iron", "stone_pressure_plate", "stone_button");
    public static final BlockSetType OAK = wood("oak");
    public static final BlockSetType SPRUCE = wood("spruce");
    public static final BlockSetType BIRCH = wood("birch");
    public static final BlockSetType ACACIA = wood("acacia");
    public static final BlockSetType CHERRY = register("cherry", true, "cherry_wood", "cherry_wood_pressure_plate", "cherry_wood_button");
    public static final BlockSetType JUNGLE = wood("jungle");
    public static final BlockSetType DARK_OAK = wood("dark_oak");
    public static final BlockSetType PALE_OAK = wood("pale_oak");
    public static final BlockSetType CRIMSON = register("crimson", true, "nether_wood", "nether_wood_pressure_plate", "nether_wood_button");
    public static final BlockSetType WARPED = register("warped", true, "nether_wood", "nether_wood_pressure_plate", "nether_wood_button");
    public static final BlockSetType MANGROVE = wood("mangrove");
    public static final BlockSetType BAMBOO = register("bamboo", true, "bamboo_wood", "bamboo_wood_pressure_plate", "bamboo_wood_button");

    /** Every set type, in the order they were made. */
    public static Stream<BlockSetType> values() {
        return VALUES.stream();
    }

    private static BlockSetType wood(String name) {
        return register(name, true, "wooden", "wooden_pressure_plate", "wooden_button");
    }

    /** Sounds are named {@code block.<door>_door.open}, {@code block.<door>_trapdoor.close} and so on. */
    private static BlockSetType register(String name, boolean canOpenByHand, String door, String plate, String button) {
        PressurePlateSensitivity sensitivity = plate.startsWith("stone") || plate.startsWith("metal")
                ? PressurePlateSensitivity.MOBS : PressurePlateSensitivity.EVERYTHING;
        BlockSetType type = new BlockSetType(name, canOpenByHand, sensitivity,
                sound(door + "_door.close"), sound(door + "_door.open"),
                sound(door + "_trapdoor.close"), sound(door + "_trapdoor.open"),
                sound(plate + ".click_off"), sound(plate + ".click_on"),
                sound(button + ".click_off"), sound(button + ".click_on"));
        VALUES.add(type);
        return type;
    }

    private static SoundEvent sound(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace("block." + path));
    }
}
