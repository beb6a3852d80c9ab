package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Stand-in for Minecraft's blocks: the stand-in world's own and those the mods name. */
public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().replaceable().noCollision());
    /**
     * Minecraft's stone also requires the correct tool to drop; these properties leave that out.
     */
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().lightLevel(state -> 15));
    /**
     * Plain Block here, where Minecraft uses FireBlock, so this fire neither spreads, burns out
     * nor damages entities in it.
     */
    public static final Block FIRE = register("fire", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().lightLevel(state -> 15));
    /**
     * Plain Block here, where Minecraft uses MagmaBlock, which hurts entities standing on it; this
     * one only glows.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(0.5f, 0.5f).lightLevel(state -> 3));
    /** A block a piston is moving, while it moves. */
    public static final Block MOVING_PISTON = register("moving_piston", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(BlockSetType.OAK, p), door(MapColor.WOOD, SoundType.WOOD));
    public static final Block BIRCH_DOOR = register("birch_door", p -> new DoorBlock(BlockSetType.BIRCH, p), door(MapColor.SAND, SoundType.WOOD));
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p),
            door(MapColor.METAL, SoundType.METAL).strength(5f, 5f));
    public static final CopperBlockSet COPPER_DOOR = new CopperBlockSet(new CopperBlockSet.Weathering(
            register("copper_door", p -> new DoorBlock(BlockSetType.COPPER, p), door(MapColor.COLOR_ORANGE, SoundType.COPPER))));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", p -> new TrapDoorBlock(BlockSetType.SPRUCE, p),
            door(MapColor.PODZOL, SoundType.WOOD).pushReaction(PushReaction.NORMAL));
    public static final Block BAMBOO_TRAPDOOR = register("bamboo_trapdoor", p -> new TrapDoorBlock(BlockSetType.BAMBOO, p),
            door(MapColor.COLOR_YELLOW, SoundType.BAMBOO_WOOD).pushReaction(PushReaction.NORMAL));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", p -> new FenceGateBlock(WoodType.OAK, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD));
    /**
     * One ColorSet holds all colours here, where Minecraft declares each colour as its own field,
     * such as WHITE_CARPET.
     */
    public static final ColorSet CARPET = new ColorSet(color -> register(color.getName() + "_carpet", CarpetBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.1f, 0.1f).sound(SoundType.WOOL)));

    /**
     * Plain Block here, where Minecraft's glass is a TransparentBlock, which passes light and
     * hides faces it shares with other glass.
     */
    public static final Block GLASS = register("glass", Block::new,
            BlockBehaviour.Properties.of().strength(0.3f, 0.3f).sound(SoundType.GLASS).noOcclusion());
    public static final ColorSet STAINED_GLASS = new ColorSet(color -> register(color.getName() + "_stained_glass", Block::new,
            BlockBehaviour.Properties.of().strength(0.3f, 0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new,
            BlockBehaviour.Properties.of().strength(0.3f, 0.3f).sound(SoundType.GLASS).noOcclusion());
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(5f, 6f).sound(SoundType.METAL).isRedstoneConductor((state, level, pos) -> false));

    public static final Block BRICKS = register("bricks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(2f, 6f));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2f, 6f));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f));
    public static final ColorSet CONCRETE = new ColorSet(color -> register(color.getName() + "_concrete", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.8f, 1.8f)));
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD));
    public static final Block SPRUCE_DOOR = register("spruce_door", p -> new DoorBlock(BlockSetType.SPRUCE, p), door(MapColor.PODZOL, SoundType.WOOD));
    /**
     * Minecraft colours the dark oak door brown on maps; this stub gives it the oak door's WOOD
     * colour.
     */
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", p -> new DoorBlock(BlockSetType.DARK_OAK, p), door(MapColor.WOOD, SoundType.WOOD));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", p -> new TrapDoorBlock(BlockSetType.OAK, p),
            door(MapColor.WOOD, SoundType.WOOD).pushReaction(PushReaction.NORMAL));

    private Blocks() {}

    private static BlockBehaviour.Properties door(MapColor color, SoundType sound) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(3f, 3f).sound(sound).noOcclusion().pushReaction(PushReaction.DESTROY);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
