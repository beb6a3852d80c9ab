package de.ixvenia.dtcruinwerk.loot;

import de.calsator.neofab.fml.ModList;
import de.ixvenia.dtcruinwerk.Catalog;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Compartment storage for furniture: each compartment is opened as a vanilla chest menu sized to
 * {@code ceil(slots/9)} rows (1..6). Contents are loot-filled once and then persisted in {@link LootStore}.
 */
public final class NativeLoot {
    /** When this mod is installed, compartment loot here stays inactive. */
    public static final String LOOT_MOD = "b7_loot";

    /**
     * Lazily cached; null means not yet checked. Two threads may both compute it, but they store
     * the same value.
     */
    private static volatile Boolean active;

    private NativeLoot() {}

    /** Whether compartment loot is handled here ({@code false} when b7_loot is installed). */
    public static boolean active() {
        Boolean a = active;
        if (a == null) {
            ModList mods = ModList.get();
            // A missing mod list counts as active. The answer is cached for the process, so later
            // changes to the mod list are not seen.
            active = a = mods == null || !mods.isLoaded(LOOT_MOD);
        }
        return a;
    }

    /** Right-click entry: open the compartment under the hit. {@code PASS} when there are no compartments or loot is inactive. */
    public static InteractionResult open(Block block, Catalog.Entry furn, Direction dir, Level level, BlockPos origin,
            Player player, BlockHitResult hit) {
        List<Catalog.Compartment> comps = furn.comps();
        if (comps.isEmpty() || !active()) {
            return InteractionResult.PASS;
        }
        // Only the server opens menus or moves parts. The client just reports success.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        Catalog.Compartment comp = pick(comps, dir, furn.turn(), hit, origin);
        // A compartment with a motion is handed to its block entity instead of opening a menu.
        if (comp.motion() != null && player instanceof ServerPlayer sp
                && level.getBlockEntity(origin) instanceof MotionBlockEntity be) {
            // The block entity gets the compartment's position in furn.comps(), not its id.
            be.click(sp, comps.indexOf(comp), player.isSecondaryUseActive());
            return InteractionResult.SUCCESS;
        }
        openMenu(server, block, comp, origin, player, true);
        return InteractionResult.SUCCESS;
    }

    /**
     * Open a chest menu over one compartment at {@code origin}. It loot-fills once, then persists ({@link LootStore}).
     * {@code manip} plays the compartment's open sound.
     */
    public static void openMenu(ServerLevel server, Block block, Catalog.Compartment comp, BlockPos origin, Player player,
            boolean manip) {
        // ceil(slots/9) clamped to 1..6. For example, 10 slots gives 2 rows (18), 0 gives 1 row,
        // and 60 gives 6 rows (54). openMenu, contents and take must size the same way to address
        // the same stored cell.
        int rows = Math.max(1, Math.min(6, (comp.slots() + 8) / 9));
        LootStore store = server.getDataStorage().computeIfAbsent(LootStore.TYPE);
        // A cell is keyed by origin, block registry id and compartment id, and is sized to rows*9.
        LootStore.Compartment cell = store.compartment(origin, BuiltInRegistries.BLOCK.getKey(block).toString(), comp.id(), rows * 9);
        // Marked filled even if the table adds nothing, so an empty roll is never re-rolled.
        if (!cell.filled) {                                                   // loot generates once; items persist after that
            cell.filled = true;
            fill(server, origin, player, comp, cell.items);
            store.setDirty();
        }
        cell.items.bind(server, origin, block);
        // The menu type must match rows so that the ChestMenu row count equals the box size of
        // rows*9.
        MenuType<ChestMenu> type = switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            default -> MenuType.GENERIC_9x6;
        };
        Component title = Component.translatable(comp.labelKey()).append(comp.labelSuffix());
        LootStore.Box box = cell.items;
        // The box is captured once, so the menu edits the persisted stacks directly.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(type, id, inv, box, rows), title));
        if (manip) {
            // A null player sends the sound to everyone nearby, including the opener. Pitch varies
            // between 0.9 and 1.1.
            server.playSound(null, origin, sound(comp.sound()), SoundSource.BLOCKS, 0.6F, 0.9F + server.getRandom().nextFloat() * 0.2F);
        }
    }

    /**
     * The compartment's current contents (slot order, empties as {@code EMPTY}) as copies, without opening a screen. Loot-fills on
     * first read when a {@code player} supplies the fill context. Returns {@code null} when the inventory has never been generated
     * and {@code player} is {@code null}.
     */
    public static @Nullable List<ItemStack> contents(ServerLevel server, Block block, Catalog.Compartment comp,
            BlockPos origin, @Nullable Player player) {
        int rows = Math.max(1, Math.min(6, (comp.slots() + 8) / 9));
        LootStore store = server.getDataStorage().computeIfAbsent(LootStore.TYPE);
        LootStore.Compartment cell = store.compartment(origin, BuiltInRegistries.BLOCK.getKey(block).toString(), comp.id(), rows * 9);
        // A fill needs a player, for THIS_ENTITY and luck. Without one, an unfilled cell stays
        // unfilled.
        if (!cell.filled) {                                         // fill only when there's a player context
            if (player == null) {
                return null;
            }
            cell.filled = true;
            fill(server, origin, player, comp, cell.items);
            store.setDirty();
        }
        cell.items.bind(server, origin, block);
        List<ItemStack> out = new ArrayList<>(cell.items.getContainerSize());
        for (int i = 0; i < cell.items.getContainerSize(); i++) {
            // Copies, so callers cannot change the stored stacks.
            out.add(cell.items.getItem(i).copy());
        }
        return out;
    }

    /**
     * Remove the stack in {@code slot} of the persisted inventory and return it (EMPTY when the inventory isn't generated or the
     * slot is out of range). Never fills.
     */
    public static ItemStack take(ServerLevel server, Block block, Catalog.Compartment comp, BlockPos origin, int slot) {
        int rows = Math.max(1, Math.min(6, (comp.slots() + 8) / 9));
        LootStore store = server.getDataStorage().computeIfAbsent(LootStore.TYPE);
        LootStore.Compartment cell = store.compartment(origin, BuiltInRegistries.BLOCK.getKey(block).toString(), comp.id(), rows * 9);
        // This never rolls loot, so taking from an unopened compartment yields EMPTY.
        if (!cell.filled || slot < 0 || slot >= cell.items.getContainerSize()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = cell.items.removeItemNoUpdate(slot);
        // removeItemNoUpdate does not mark the box changed, so it is marked here.
        cell.items.setChanged();
        return taken;
    }

    /** Drop the origin's stored inventories when the furniture block is removed. */
    public static void removed(BlockState before, ServerLevel server, BlockPos pos) {
        // Same block type still present means a state change, so the inventories are kept.
        if (server.getBlockState(pos).is(before.getBlock())) {
            return;                                                       // still our block (state change, not a break)
        }
        // get, not computeIfAbsent, so a removal never creates an empty store.
        LootStore store = server.getDataStorage().get(LootStore.TYPE);
        if (store == null) {
            return;
        }
        // Removes every compartment at this origin and drops all of them at pos.
        LootStore.Cell cell = store.remove(pos);
        if (cell != null) {
            for (LootStore.Compartment box : cell.comps.values()) {
                Containers.dropContents(server, pos, box.items);
            }
        }
    }

    private static void fill(ServerLevel server, BlockPos origin, Player player, Catalog.Compartment comp, LootStore.Box inv) {
        // The table is b7_ruins:furniture/<comp.loot()>.
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("b7_ruins", "furniture/" + comp.loot()));
        LootTable table = server.getServer().reloadableRegistries().getLootTable(key);
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(origin))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        // A fresh seed from the level random, so each compartment rolls independently.
        table.fill(inv, params, server.getRandom().nextLong());
    }

    /**
     * Which compartment did the click land in? Rotate the hit (in 1/16 units) into the model's un-rotated frame using the direction
     * and the turn, then hit-test the selectors with a small tolerance; among hits the smallest selector wins. Without a hit the
     * selector whose center is nearest wins.
     */
    public static Catalog.Compartment pick(List<Catalog.Compartment> comps, Direction dir, int turn,
                                    BlockHitResult hit, BlockPos origin) {
        // A single compartment needs no hit test, and the hit position is not read.
        if (comps.size() == 1) {
            return comps.get(0);
        }
        // Hit relative to origin in 1/16 units. A hit at origin.x + 0.5 gives x = 8.
        Vec3 rel = hit.getLocation().subtract(origin.getX(), origin.getY(), origin.getZ()).scale(16);
        double x = rel.x;
        double y = rel.y;
        double z = rel.z;
        // k is in 0..3 even for a negative turn. UP, DOWN and NORTH count as 0.
        int k = Math.floorMod((switch (dir) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        }) + turn, 4);
        // Each pass undoes one quarter-turn. With k = 1, (8, 16) becomes (16, 8).
        for (int i = 0; i < k; i++) {
            double nx = z;
            z = 16 - x;                       // (x, z) → (z, 16-x)
            x = nx;
        }
        Catalog.Compartment best = null;
        double bestD = Double.MAX_VALUE;
        for (Catalog.Compartment c : comps) {
            double[] s = c.selector();
            // A 0.75-unit margin, so clicks just outside a selector's edge still count.
            final double tol = 0.75;
            boolean inside = x >= s[0] - tol && x <= s[3] + tol && y >= s[1] - tol && y <= s[4] + tol && z >= s[2] - tol && z <= s[5] + tol;
            double d;
            if (inside) {
                // Hits score near -1e6 plus their volume, so any hit beats any miss and the
                // smaller volume wins. This holds only while volumes and squared distances stay
                // below 1e6.
                d = -1e6 + (s[3] - s[0]) * (s[4] - s[1]) * (s[5] - s[2]);
            } else {
                double cx = (s[0] + s[3]) / 2;
                double cy = (s[1] + s[4]) / 2;
                double cz = (s[2] + s[5]) / 2;
                d = (x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz);
            }
            // Strict, so on a tie the earlier compartment in the list wins.
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        // Null only when comps is empty.
        return best;
    }

    /**
     * Unknown or unlisted kinds fall back to the barrel sound.
     */
    private static SoundEvent sound(String kind) {
        return switch (kind) {
            case "metal_drawer", "metal_lid" -> SoundEvents.IRON_TRAPDOOR_OPEN;
            case "metal_door", "fridge" -> SoundEvents.IRON_DOOR_OPEN;
            case "wood_door" -> SoundEvents.WOODEN_DOOR_OPEN;
            case "lid" -> SoundEvents.CHEST_OPEN;
            case "cardboard", "suitcase", "fabric", "rummage" -> SoundEvents.BUNDLE_INSERT;
            default -> SoundEvents.BARREL_OPEN;
        };
    }
}
