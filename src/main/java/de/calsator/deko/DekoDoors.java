/*
 * Registers the door content of the b7_furniture namespace through deferred registers. Each
 * BunkerDoorKind gets one block and one item, and all door blocks share one block entity type; the
 * roller key switch, the door sounds and three creative tabs are registered as well. Static
 * initialisers run in textual order, so a register must be declared before any field or static
 * block that adds to it. The constructor attaches every register to the mod bus, wires the
 * client-to-server gate-hold and roller-grab packets, hooks b7-core block damage when that mod is
 * present, and clears per-player gate-hold state on logout. bunker and mechanicalMove let door
 * code pick a sound by kind or by movement length.
 */
package de.calsator.deko;

import com.mojang.logging.LogUtils;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.bunker.BunkerDoorItem;
import de.calsator.deko.bunker.BunkerDoorKind;
import de.calsator.deko.bunker.GateHoldPayload;
import de.calsator.deko.bunker.GateHoldService;
import de.calsator.deko.machine.DekoMachines;
import de.calsator.deko.roller.RollerCoreBridge;
import de.calsator.deko.roller.RollerGrab;
import de.calsator.deko.roller.RollerKeySwitchBlock;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.fml.event.lifecycle.FMLCommonSetupEvent;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerEvent;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;

/**
 * Deco doors and gates for B7_FURNITURE.
 *
 * <p>Registers one {@link BunkerDoorBlock} per {@link BunkerDoorKind} (bunker and
 * vault doors, roller grilles, garage gates), the roller key switch, the door sounds
 * and three creative tabs.
 */
@Mod(DekoDoors.ID)
public final class DekoDoors {

    /**
     * Namespace for every registry entry, translation key and sound path below; id() builds
     * identifiers under it.
     */
    public static final String ID = "b7_furniture";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries added to these registers are only created once the constructor attaches them to the
     * mod bus, so the DeferredBlock and DeferredItem handles cannot be resolved with get() before
     * registration.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, ID);
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    /** One block per variant, all sharing netherite-like metal properties without
     *  occlusion. The shared block entity is {@link BunkerDoorBlockEntity}. */
    public static final Map<BunkerDoorKind, DeferredBlock<BunkerDoorBlock>> BUNKER_DOORS =
            new EnumMap<>(BunkerDoorKind.class);
    public static final Map<BunkerDoorKind, DeferredItem<BunkerDoorItem>> BUNKER_DOOR_ITEMS;

    static {
        // Iterating values() gives every kind a block with the same properties. Pistons cannot
        // move these blocks, they conduct no redstone, and they neither suffocate entities nor
        // block the view.
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            BUNKER_DOORS.put(kind, BLOCKS.registerBlock(kind.id(),
                    properties -> new BunkerDoorBlock(kind, properties),
                    properties -> properties.mapColor(MapColor.METAL)
                            .strength(50.0F, 1200.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE)
                            .isRedstoneConductor((state, getter, pos) -> false)
                            .isSuffocating((state, getter, pos) -> false)
                            .isViewBlocking((state, getter, pos, shape) -> false)));
        }
        // Assigned after the door loop, but the item factory resolves BUNKER_DOORS lazily at
        // registration time, when every door block already exists.
        BUNKER_DOOR_ITEMS = new EnumMap<>(BunkerDoorKind.class);
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            // Each door item wraps the block of its own kind and stacks to at most four.
            BUNKER_DOOR_ITEMS.put(kind, ITEMS.registerItem(kind.id(),
                    properties -> new BunkerDoorItem(BUNKER_DOORS.get(kind).get(), properties),
                    properties -> properties.stacksTo(4).useBlockDescriptionPrefix()));
        }
    }

    /** The roller gate's key switch. */
    public static final DeferredBlock<RollerKeySwitchBlock> ROLLER_KEY_SWITCH =
            BLOCKS.registerBlock("roller_key_switch", RollerKeySwitchBlock::new,
                    properties -> properties.mapColor(MapColor.METAL)
                            .strength(3.0F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .pushReaction(PushReaction.POPPED));
    /**
     * The factory calls ROLLER_KEY_SWITCH.get() only when the item registers, and blocks register
     * before items.
     */
    public static final DeferredItem<BlockItem> ROLLER_KEY_SWITCH_ITEM = ITEMS.registerItem(
            "roller_key_switch",
            properties -> new BlockItem(ROLLER_KEY_SWITCH.get(), properties),
            properties -> properties.useBlockDescriptionPrefix());

    /**
     * One block entity type serves every door kind. Its set of valid blocks is collected from all
     * BUNKER_DOORS entries when the type is built, and the key switch is not among them.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BunkerDoorBlockEntity>> BUNKER_DOOR =
            BLOCK_ENTITIES.register("bunker_door", () -> new BlockEntityType<>(
                    BunkerDoorBlockEntity::new,
                    BUNKER_DOORS.values().stream().map(DeferredBlock::get)
                            .collect(Collectors.toUnmodifiableSet())));

    // -- sounds: per variant one open/close cue, one mechanical unlock cue,
    //    plus mechanical open/shut cues for a table of movement lengths.

    private static final Map<BunkerDoorKind, DeferredHolder<SoundEvent, SoundEvent>> OPEN =
            new EnumMap<>(BunkerDoorKind.class);
    /**
     * Both maps are keyed by kind and filled in the static block below, which registers a sound
     * for every value() so the bunker() lookup cannot miss.
     */
    private static final Map<BunkerDoorKind, DeferredHolder<SoundEvent, SoundEvent>> CLOSE =
            new EnumMap<>(BunkerDoorKind.class);
    static {
        // Sound paths follow the pattern bunker.<kind id>.open and bunker.<kind id>.close. The
        // field order guarantees SOUNDS is initialised before this block calls sound().
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            OPEN.put(kind, sound("bunker." + kind.id() + ".open"));
            CLOSE.put(kind, sound("bunker." + kind.id() + ".close"));
        }
    }

    /** The unlock cue of the mechanical doors. */
    public static final DeferredHolder<SoundEvent, SoundEvent> MECH_UNLOCK = sound("bunker.mechanical.unlock");

    /** Movement lengths in ticks for which a mechanical open/shut sound exists. */
    public static final int[] MECH_OPEN_TICKS = {36, 42, 52, 60};
    /**
     * Each entry becomes one registered sound with the tick count in its path; for example, 42
     * gives bunker.mechanical.open_42. The tables must stay non-empty because mechanicalMove
     * starts from table[0].
     */
    public static final int[] MECH_SHUT_TICKS = {30, 34, 48, 56};
    /**
     * These maps are keyed by the same tick values as the arrays, so every value mechanicalMove
     * can return has a sound here.
     */
    private static final Map<Integer, DeferredHolder<SoundEvent, SoundEvent>> MECH_OPEN = new HashMap<>();
    private static final Map<Integer, DeferredHolder<SoundEvent, SoundEvent>> MECH_SHUT = new HashMap<>();
    static {
        for (int ticks : MECH_OPEN_TICKS) {
            MECH_OPEN.put(ticks, sound("bunker.mechanical.open_" + ticks));
        }
        for (int ticks : MECH_SHUT_TICKS) {
            MECH_SHUT.put(ticks, sound("bunker.mechanical.shut_" + ticks));
        }
    }

    /** Open or close sound of the given door kind. */
    public static DeferredHolder<SoundEvent, SoundEvent> bunker(BunkerDoorKind kind, boolean opening) {
        // Chooses the map by direction, then looks up the kind.
        return (opening ? OPEN : CLOSE).get(kind);
    }

    /** The mechanical open/shut sound whose length is closest to the given movement ticks. */
    public static DeferredHolder<SoundEvent, SoundEvent> mechanicalMove(boolean opening, int movementTicks) {
        int[] table = opening ? MECH_OPEN_TICKS : MECH_SHUT_TICKS;
        // The search starts at the first entry and replaces it only on a strictly smaller
        // distance, so ties keep the earlier entry. Opening with 47 ticks is 5 away from both 42
        // and 52 and yields 42. Opening with 45 moves from 36 (distance 9) to 42 (distance 3) and
        // stays there. Inputs beyond either end clamp to 36 or 60.
        int best = table[0];
        for (int ticks : table) {
            if (Math.abs(ticks - movementTicks) < Math.abs(best - movementTicks)) {
                best = ticks;
            }
        }
        // best always comes from the chosen table, so the lookup in the matching map never misses.
        return (opening ? MECH_OPEN : MECH_SHUT).get(best);
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String path) {
        // Registry name and sound event location share the same path under this namespace. A
        // variable-range event lets the played volume decide how far it is heard.
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(id(path)));
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    // -- creative tabs: the doors sort into three tabs.

    /** Bunker and vault doors — every kind that is not a roller. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
            "bunker_doors",
            () -> Bruecke.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.b7_furniture.bunker_doors"))
                    .icon(() -> new ItemStack(BUNKER_DOOR_ITEMS.get(BunkerDoorKind.VAULT_DOUBLE).get()))
                    .displayItems((parameters, output) -> BUNKER_DOOR_ITEMS.forEach((kind, item) -> {
                        // Every non-roller kind lands here, in enum declaration order, since an
                        // EnumMap iterates that way.
                        if (!kind.isRoller()) {
                            output.accept(item.get());
                        }
                    }))
                    .build());

    /** Roller grilles plus the key switch. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ROLLER_TAB = TABS.register(
            "roller_gates",
            () -> Bruecke.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.b7_furniture.roller_gates"))
                    .icon(() -> new ItemStack(BUNKER_DOOR_ITEMS.get(BunkerDoorKind.ROLLER_GRILLE_3X2).get()))
                    .displayItems((parameters, output) -> {
                        BUNKER_DOOR_ITEMS.forEach((kind, item) -> {
                            // Roller kinds that are not garage doors are listed first, and the key
                            // switch is appended after them.
                            if (kind.isRoller() && !kind.garage()) {
                                output.accept(item.get());
                            }
                        });
                        output.accept(ROLLER_KEY_SWITCH_ITEM.get());
                    })
                    .build());

    /** The garage roller doors. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GARAGE_TAB = TABS.register(
            "garage_gates",
            () -> Bruecke.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.b7_furniture.garage_gates"))
                    .icon(() -> new ItemStack(BUNKER_DOOR_ITEMS.get(BunkerDoorKind.GARAGE_ROLLER_GRAY_4X3).get()))
                    .displayItems((parameters, output) -> BUNKER_DOOR_ITEMS.forEach((kind, item) -> {
                        // Selection is by the garage flag alone, without checking isRoller.
                        if (kind.garage()) {
                            output.accept(item.get());
                        }
                    }))
                    .build());

    public DekoDoors(IEventBus modBus) {
        // Attaching each register to the mod bus is what makes the static entries above register
        // at all. Without these calls the deferred entries would never be created.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        TABS.register(modBus);
        // all DEKO machines
        DekoMachines.init(modBus);

        // gate-hold and roller-grab packets from the client, handled on the server thread
        Bruecke.addListener(modBus, event -> {
            // Both packets use protocol version "1" and are accepted only from client to server.
            // enqueueWork moves handling from the network thread onto the server thread, and the
            // instanceof check drops any payload whose sender is not a server player.
            event.registrar("1").playToServer(GateHoldPayload.TYPE,
                    GateHoldPayload.STREAM_CODEC,
                    (payload, context) -> context.enqueueWork(() -> {
                        if (context.player() instanceof ServerPlayer player) {
                            GateHoldService.handle(player, payload);
                        }
                    }));
            // The roller push of RollerGrab follows the same pattern with its own type and codec.
            event.registrar("1").playToServer(RollerGrab.Push.TYPE,
                    RollerGrab.Push.CODEC,
                    (payload, context) -> context.enqueueWork(() -> {
                        if (context.player() instanceof ServerPlayer player) {
                            RollerGrab.handle(player, payload);
                        }
                    }));
        }, RegisterPayloadHandlersEvent.class);

        // roller grilles take block damage (HP) only when b7-core is installed
        if (ModList.get().isLoaded("b7_core")) {
            // The common-setup listener is added only when b7_core is loaded, and enqueueWork
            // defers the bridge registration onto the main thread after parallel setup.
            Bruecke.addListener(modBus,
                    event -> event.enqueueWork(DekoDoors::coreBridge), FMLCommonSetupEvent.class);
        }

        // drop the player's gate-hold state on logout
        // (the client side resets via ClientPlayerNetworkEvent.LoggingOut)
        Bruecke.addListener(NeoForge.EVENT_BUS, event -> {
            // Only server players hold gate-hold state on this side, so other entities are
            // ignored.
            if (event.getEntity() instanceof ServerPlayer player) {
                GateHoldService.forget(player);
            }
        }, PlayerEvent.PlayerLoggedOutEvent.class);

        // The count is taken from the enum, which equals the number of door blocks registered
        // above.
        LOGGER.info("B7_DEKO bunker and vault doors registered: {} kinds",
                BunkerDoorKind.values().length);
    }

    /** Roller grilles take block damage only when b7-core is installed; without it
     *  they run without HP. */
    private static void coreBridge() {
        // LinkageError covers b7-core classes that are absent or incompatible at runtime. Catching
        // it together with RuntimeException turns a failed bridge into a logged warning instead of
        // a crash during setup.
        try {
            RollerCoreBridge.register();
        } catch (LinkageError | RuntimeException error) {
            LOGGER.warn("B7_DEKO roller grilles: b7-core block HP not available, gates run without HP", error);
        }
    }
}
