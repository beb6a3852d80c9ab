/*
 * Registers the lamp family through deferred registers, but only when the spec resource is in the
 * jar. init reads the spec list and creates a grid block, a wired block and a wired item for each
 * spec. It then adds a street pole, a pole base, their items and a creative tab, and attaches all
 * four registers to the bus. The maps that init fills are read later by the block entity supplier,
 * the tab, itemFor, wiredBlocks and ids. Without the spec file they stay empty and the pole fields
 * stay null.
 */
package de.calsator.deko.light;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;

/** Meldet die Lampen-Familie an, sobald die Fassung im Jar liegt. Ohne Fassung bleibt alles ungeladen. */
public final class LampRegistry {
    public static final String NS = "b7_decor";
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(NS);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(NS);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, NS);
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, NS);

    /**
     * All three maps are keyed by the plain spec id; insertion order follows the spec file, which
     * also sets the order of the lamps in the creative tab.
     */
    public static final Map<String, DeferredBlock<LampBlock>> GRID = new LinkedHashMap<>();
    public static final Map<String, DeferredBlock<LampBlock>> WIRED = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<Item>> ITEM = new LinkedHashMap<>();
    /**
     * Assigned only inside init, so these stay null when the spec file is absent.
     */
    public static DeferredBlock<LampPoleBlock> POLE;
    public static DeferredItem<BlockItem> POLE_ITEM;
    public static DeferredBlock<LampPoleBaseBlock> POLE_BASE;
    public static DeferredItem<BlockItem> POLE_BASE_ITEM;

    /**
     * The block entity type covers only the wired variants. WIRED is read inside the supplier,
     * which runs after init has filled it, because BLOCK_ENTITIES is attached to the bus only at
     * the end of init.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LampBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("lamp", () -> new BlockEntityType<>(
                    LampBlockEntity::new,
                    WIRED.values().stream().<Block>map(DeferredHolder::get).collect(Collectors.toUnmodifiableSet())));

    private static boolean done;

    private LampRegistry() {}

    public static synchronized void init(final IEventBus bus) {
        // done is set before the resource check, so a repeated call neither registers entries
        // twice nor retries after a missing spec file.
        if (done) return;
        done = true;
        // Returning here means no register is ever attached to the bus, so nothing of the family
        // is registered at all.
        if (LampSpecs.class.getResource(LampSpecs.FILE) == null) {
            LOGGER.info("B7_DEKO lamp family: {} not in this jar, no lamps registered", LampSpecs.FILE);
            return;
        }
        List<LampSpec> specs = LampSpecs.load();
        for (LampSpec spec : specs) {
            // Example: spec id lamp_ceiling_round gives the blocks lamp_ceiling_round and
            // lamp_ceiling_round_wired. It also gives the item lamp_ceiling_round_wired, which is
            // stored in ITEM under the key lamp_ceiling_round. Only the wired variant gets an
            // item.
            GRID.put(spec.id(), BLOCKS.registerBlock(spec.id(),
                    p -> LampBlock.create(spec, false, p), () -> props(spec)));
            DeferredBlock<LampBlock> wired = BLOCKS.registerBlock(spec.id() + "_wired",
                    p -> LampBlock.create(spec, true, p), () -> props(spec));
            WIRED.put(spec.id(), wired);
            ITEM.put(spec.id(), ITEMS.registerItem(spec.id() + "_wired",
                    p -> new LampItem(wired.get(), p), p -> p.useBlockDescriptionPrefix()));
        }
        // The pole spec is used here only for its id in the log line; both pole blocks take fixed
        // metal properties.
        LampSpec pole = LampSpecs.pole();
        POLE = BLOCKS.registerBlock("street_pole", LampPoleBlock::new, () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(2.0F, 6.0F).sound(SoundType.METAL)
                .noOcclusion().pushReaction(PushReaction.IMMOVEABLE));
        POLE_ITEM = ITEMS.registerItem("street_pole", p -> new BlockItem(POLE.get(), p),
                p -> p.useBlockDescriptionPrefix());
        POLE_BASE = BLOCKS.registerBlock("street_pole_base", LampPoleBaseBlock::new,
                () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5F, 8.0F)
                        .sound(SoundType.METAL).noOcclusion().pushReaction(PushReaction.IMMOVEABLE));
        POLE_BASE_ITEM = ITEMS.registerItem("street_pole_base", p -> new BlockItem(POLE_BASE.get(), p),
                p -> p.useBlockDescriptionPrefix());
        TABS.register("lampen", () -> Bruecke.creativeTabBuilder()
                .title(Component.translatable("itemGroup.b7_decor.lampen"))
                .icon(() -> new ItemStack(ITEM.get("lamp_ceiling_round").get()))
                .displayItems((p, out) -> {
                    // Tab order: every wired lamp item in spec order, then the pole base, then the
                    // pole.
                    ITEM.values().forEach(item -> out.accept(item.get()));
                    out.accept(POLE_BASE_ITEM.get());
                    out.accept(POLE_ITEM.get());
                })
                .build());

        // The registers are attached only after every entry has been added to them.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        TABS.register(bus);
        LOGGER.info("B7_DEKO lamp family registered: {} lamps (net and wired), pole {}, pole base {}",
                specs.size(), pole.id(), "street_pole_base");
    }

    /** Blockeigenschaften einer Lampe. Nur Panels verdecken; ohne Kollisionsboxen ist die Lampe begehbar. */
    private static BlockBehaviour.Properties props(LampSpec s) {
        // The light value is copied out of the spec so the per-state light function can pass it to
        // LampBlock.lightOf together with the block state.
        final int light = s.light();
        // Any sound value other than glass, including null, falls back to the metal sound type.
        boolean glass = "glass".equals(s.sound());
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(0.5F, 2.0F)
                .sound(glass ? SoundType.GLASS : SoundType.METAL)
                .lightLevel(state -> LampBlock.lightOf(light, state))
                .isRedstoneConductor((state, level, pos) -> false)
                .pushReaction(PushReaction.POPPED);
        // Every form except PANEL is made non-occluding, non-view-blocking and non-suffocating.
        if (s.form() != LampForm.PANEL) {
            p = p.noOcclusion().isViewBlocking((st, l, pos, def) -> false)
                    .isSuffocating((st, l, pos) -> false);
        }
        // Collision is dropped only when both box lists are empty; one non-empty list keeps it.
        if (s.collision().isEmpty() && s.collisionTorn().isEmpty()) p = p.noCollision();
        return p;
    }

    public static Item itemFor(LampBlock block) {
        // Both the grid and the wired block of a spec share a spec id, so both map to the same
        // wired item.
        return ITEM.get(block.spec.id()).get();
    }

    public static List<Block> wiredBlocks() {
        // Builds a new list by resolving each holder, so it must be called after registration has
        // run.
        List<Block> out = new ArrayList<>();
        WIRED.values().forEach(block -> out.add(block.get()));
        return out;
    }

    public static Set<String> ids() {
        // Returns the live key view of GRID in spec order; it is empty when no spec was loaded.
        return GRID.keySet();
    }
}
