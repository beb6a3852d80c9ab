/*
 * Reads a machine index from the classpath, loads the spec of each listed machine, and registers
 * one block and one block item per machine under the b7_furniture namespace, plus one creative tab
 * that lists them. init is meant to run once with the mod event bus, and a static flag turns later
 * calls into no-ops. The two public maps are filled in index order during init. The tab's icon and
 * display lambdas read those maps later, so the tab shows the machines in the same order as
 * index.json. After registering, init passes the bus on to DekoHits.init.
 */
package de.calsator.deko.machine;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.hit.DekoHits;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Große Geräte: jede Maschine ist eine Datei unter b7_machine, gelistet in index.json.
 * Registriert Blöcke, Items und den Kreativ-Tab der Maschinen.
 */
public final class DekoMachines {
    private DekoMachines() {}

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("b7_furniture");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("b7_furniture");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "b7_furniture");

    public static final Map<String, DeferredBlock<MachineBlock>> MACHINES = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<BlockItem>> MACHINE_ITEMS = new LinkedHashMap<>();

    /**
     * Finds a public static SoundType constant by its exact field name through reflection, so
     * "WOOD" yields SoundType.WOOD. An unknown name, or a field that is not a static SoundType,
     * falls back to METAL.
     */
    static SoundType sound(String key) {
        try {
            Field f = SoundType.class.getField(key);
            if (Modifier.isStatic(f.getModifiers())
                    && f.getType() == SoundType.class) return (SoundType) f.get(null);
        } catch (ReflectiveOperationException ignored) { }
        return SoundType.METAL;
    }

    /**
     * Set on the first init call, so a second call returns before the index is read and entries
     * would be added to the registers again.
     */
    private static boolean done;

    public static void init(IEventBus modBus) {
        if (done) return;
        done = true;
        JsonObject idx;
        // The reader is closed by try-with-resources. An I/O failure is rethrown unchecked because
        // init declares no checked exception, which stops registration entirely.
        try (InputStreamReader in = new InputStreamReader(
                MachineSpec.open("/data/b7_furniture/b7_machine/index.json"),
                StandardCharsets.UTF_8)) {
            idx = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Each entry of the "machines" array is a plain string id that names both the spec file
        // and the registry path of the block and item.
        for (var el : idx.getAsJsonArray("machines")) {
            String id = el.getAsString();
            MachineSpec spec = MachineSpec.load(id);
            SoundType st = sound(spec.sound);
            // The map colour follows only the spec's sound key: WOOD gives wood, STONE gives
            // stone, and anything else, including unknown keys, gives metal.
            MapColor map = "WOOD".equals(spec.sound) ? MapColor.WOOD
                    : "STONE".equals(spec.sound) ? MapColor.STONE : MapColor.METAL;

            // Every machine cell is non-occluding and never blocks view, suffocates or conducts
            // redstone, and pistons cannot move it. Light is evaluated per block state through
            // MachineBlock.lightFor, so machines with several states can change brightness.
            DeferredBlock<MachineBlock> block = BLOCKS.registerBlock(id,
                    p -> MachineBlock.create(spec, p),
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(map).sound(st)
                            .strength(spec.hardness, spec.resistance)
                            .noOcclusion()
                            .isViewBlocking((s, l, p2, pos) -> false)
                            .isSuffocating((s, l, p2) -> false)
                            .isRedstoneConductor((s, l, p2) -> false)
                            .pushReaction(PushReaction.IMMOVEABLE)
                            .lightLevel(st2 -> MachineBlock.lightFor(spec, st2)));
            MACHINES.put(id, block);
            MACHINE_ITEMS.put(id, ITEMS.registerSimpleBlockItem(block));
        }
        // The icon is the first registered machine item, or an empty stack when the index listed
        // no machines.
        TABS.register("machines", () -> Bruecke.creativeTabBuilder().title(
                Component.translatable("itemGroup.b7_furniture.machines"))
                .icon(() -> MACHINE_ITEMS.isEmpty()
                        ? ItemStack.EMPTY : new ItemStack(MACHINE_ITEMS.values().iterator().next().get()))
                .displayItems((params, output) -> MACHINE_ITEMS.values().forEach(r -> output.accept(r.get())))
                .build());
        // The deferred registers are attached to the bus only after every entry has been added.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
        DekoDoors.LOGGER.info("B7_DEKO large equipment registered: {} machines", MACHINES.size());
        DekoHits.init(modBus);
    }
}
