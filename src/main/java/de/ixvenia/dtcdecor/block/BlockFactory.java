/*
 * Turns a BlockSpec into block properties and then into a block instance. properties() applies the
 * spec's sound, strength, collision, light and movement values, then adds flags that depend on the
 * kind. create() picks a vanilla block class or DecorBlock by kind and passes in the properties it
 * is given. Sound names are resolved by reflection and cached, and unknown sounds fall back to
 * STONE, while unknown set or wood types throw. Stairs need a resolver that maps a base-block id
 * to a block that already exists.
 */
package de.ixvenia.dtcdecor.block;

import com.mojang.logging.LogUtils;

import de.ixvenia.dtcdecor.spec.BlockSpec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;

/** Builds vanilla behaviour wrappers from a {@link BlockSpec}. */
public final class BlockFactory {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Maps a sound name to its resolved SoundType and is shared by all calls. Unknown names are
     * stored as STONE too, so each name is looked up and warned about only once.
     */
    private static final Map<String, SoundType> SOUNDS = new ConcurrentHashMap<>();

    private BlockFactory() {}

    public static BlockBehaviour.Properties properties(BlockSpec spec) {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
                .sound(sound(spec))
                .strength(spec.hardness(), spec.resistance());
        if (!spec.collision()) p.noCollision();
        if (!spec.occlusion()) p.noOcclusion();
        // The lambda ignores the state, so every state of the block gives the same light level;
        // zero or below keeps the default of no light.
        if (spec.light() > 0) p.lightLevel(state -> spec.light());
        if (spec.emissive()) p.emissiveRendering(state -> true);
        if (spec.flammable()) p.ignitedByLava();
        // Friction, speed and jump are nullable, and null keeps the vanilla default.
        if (spec.friction() != null) p.friction(spec.friction());
        if (spec.speed() != null) p.speedFactor(spec.speed());
        if (spec.jump() != null) p.jumpFactor(spec.jump());

        // behaviour flags derived from the kind
        return switch (spec.kind()) {
            // These kind flags are applied after the spec flags, so a door or trapdoor never
            // occludes and a plate or button never collides, whatever the spec says; POPPED makes
            // a piston break the block instead of pushing it.
            case DOOR -> p.noOcclusion().pushReaction(PushReaction.POPPED);
            case TRAPDOOR -> p.noOcclusion();
            case PRESSURE_PLATE, BUTTON -> p.noCollision().pushReaction(PushReaction.POPPED);
            default -> p;
        };
    }

    /** Constructs the behaviour wrapper for {@code spec}. */
    public static Block create(BlockSpec spec, BlockBehaviour.Properties props, Function<String, Block> resolver) {
        // The switch has no default branch, so it must name every Kind; a new Kind without a case
        // here fails to compile.
        return switch (spec.kind()) {
            case DOOR -> new DoorBlock(setType(spec), props);
            case TRAPDOOR -> new TrapDoorBlock(setType(spec), props);
            case PRESSURE_PLATE -> new PressurePlateBlock(setType(spec), props);
            case BUTTON -> {
                BlockSetType st = setType(spec);
                // The spec's tick count wins; otherwise it is derived from the set type, so OAK
                // gives 30 and IRON gives 20.
                yield new ButtonBlock(st,
                        spec.buttonTicks() != null ? spec.buttonTicks() : defaultButtonTicks(st), props);
            }
            // These three kinds share DecorBlock.create, which chooses the crate, furniture or
            // plain class.
            case DECOR, CUBE, CRATE -> DecorBlock.create(spec, props);
            case STAIRS -> new StairBlock(stairBase(spec, resolver), props);
            case SLAB -> new SlabBlock(props);
            case WALL -> new WallBlock(props);
            case FENCE -> new FenceBlock(props);
            case FENCE_GATE -> new FenceGateBlock(woodType(spec), props);
            case PANE -> new IronBarsBlock(props);
        };
    }

    /**
     * Without base_block the stairs copy stone's default state. With one, the resolver must
     * already return that block, or construction stops with IllegalStateException.
     */
    private static BlockState stairBase(BlockSpec spec, Function<String, Block> resolver) {
        if (spec.baseBlock() == null) return Blocks.STONE.defaultBlockState();
        Block base = resolver.apply(spec.baseBlock());
        if (base == null) {
            throw new IllegalStateException("Block '" + spec.id() + "': base_block '"
                    + spec.baseBlock() + "' is not registered");
        }
        return base.defaultBlockState();
    }

    static SoundType sound(BlockSpec spec) {
        return SOUNDS.computeIfAbsent(spec.sound(), name -> {
            try {
                // getField sees only public fields and is case-sensitive, so the name must match a
                // public SoundType constant exactly, such as "METAL". The static and type checks
                // reject other public fields.
                Field f = SoundType.class.getField(name);
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == SoundType.class) {
                    return (SoundType) f.get(null);
                }
            } catch (ReflectiveOperationException ignored) {
                // unknown name — warn below and fall back
            }
            // Reached for a missing field and for one that fails the checks. Because the fallback
            // is cached, the warning names only the first block that used the name.
            LOGGER.warn("Unknown sound type '{}' (first used by block '{}'), using STONE", name, spec.id());
            return SoundType.STONE;
        });
    }

    static BlockSetType setType(BlockSpec spec) {
        if (spec.setType() == null) {
            // With no set_type, a METAL sound gives IRON and any other sound, including none,
            // gives OAK.
            return "METAL".equals(spec.sound()) ? BlockSetType.IRON : BlockSetType.OAK;
        }
        // The value is lowercased before it is compared with registered names, so "OAK" and "oak"
        // both match; no match throws.
        String name = spec.setType().toLowerCase(Locale.ROOT);
        return BlockSetType.values().filter(t -> t.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Block '" + spec.id() + "': unknown set_type '" + spec.setType() + "'"));
    }

    static WoodType woodType(BlockSpec spec) {
        if (spec.woodType() == null) return WoodType.OAK;
        String name = spec.woodType().toLowerCase(Locale.ROOT);
        return WoodType.values().filter(w -> w.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Block '" + spec.id() + "': unknown wood_type '" + spec.woodType() + "'"));
    }

    /** Wooden set types default to 30 ticks, all others to 20. */
    private static int defaultButtonTicks(BlockSetType setType) {
        // A set type counts as wooden if any registered WoodType uses it; WoodType.OAK uses
        // BlockSetType.OAK, so an oak button stays pressed for 30 ticks.
        boolean wooden = WoodType.values().anyMatch(w -> w.setType() == setType);
        return wooden ? 30 : 20;
    }
}
