/*
 * Connects roller-type bunker doors to the core block HP API. register gives each roller kind's
 * block id three hooks. The assembly resolver describes the whole door as one damage assembly with
 * MAX_HP. A visual adapter and a repair adapter map the damage stage, through index, onto the
 * block entity's dent stage. coupleAgedDamage works in the other direction: it lowers a door's HP
 * until it matches the share that its age dent level stands for.
 */
package de.calsator.deko.roller;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorBlockEntity;
import de.calsator.deko.bunker.BunkerDoorKind;
import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.api.DamageAssemblyDefinition;
import de.ixvenia.dtccore.blockhp.DamageAssemblies;
import de.ixvenia.dtccore.blockhp.DamageStage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class RollerCoreBridge {
    /**
     * HP given to each roller door assembly; coupleAgedDamage also uses it as the maximum when no
     * snapshot profile is found.
     */
    public static final int MAX_HP = 30_000;

    private RollerCoreBridge() {}

    public static void register() {
        int count = 0;
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            if (!kind.isRoller()) continue;
            Block block = DekoDoors.BUNKER_DOORS.get(kind).get();
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            BlockHpApi.registerAssemblyResolver(id, RollerCoreBridge::assembly);
            BlockHpApi.registerVisualStateAdapter(id, RollerCoreBridge::show);
            // After a repair the player and repair kind are not used. The current stage is re-read
            // from a snapshot, defaulting to INTACT when there is none, and shown.
            BlockHpApi.registerRepairStateAdapter(id, (level, pos, state, player, repairKind) ->
                    show(level, pos,
                            BlockHpApi.snapshot(level, pos).map(BlockHpApi.Snapshot::stage).orElse(
                                    DamageStage.INTACT)));
            count++;
        }
        DekoDoors.LOGGER.info(
                "B7_DEKO roller grilles use b7-core block HP: {} kinds, {} HP each", count, MAX_HP);
    }

    /**
     * Builds the assembly from the door's master: every part cell from cellPos, in part order, as
     * a CUSTOM definition sized width by height by one. The state must hold a BunkerDoorBlock, or
     * the cast fails.
     */
    private static DamageAssemblyDefinition assembly(BlockGetter level, BlockPos pos,
            BlockState state) {
        BunkerDoorBlock door = (BunkerDoorBlock) state.getBlock();
        BunkerDoorKind kind = door.kind();
        Direction facing = state.getValue(BunkerDoorBlock.FACING);
        BlockPos master = door.masterPos(pos, state);
        List<BlockPos> blocks = new ArrayList<>(kind.partCount());
        for (int part = 0; part < kind.partCount(); part++) {
            blocks.add(door.cellPos(master, facing, part).immutable());
        }
        return new DamageAssemblyDefinition(master.immutable(), List.copyOf(blocks),
                DamageAssemblyDefinition.Kind.CUSTOM, facing, kind.width(), kind.height(), 1, MAX_HP,
                DamageAssemblies.NONE_HOLE, DamageAssemblies.SOLID_PROFILE, 1);
    }

    private static void show(ServerLevel level, BlockPos pos, DamageStage stage) {
        if (!(level.getBlockState(pos).getBlock() instanceof BunkerDoorBlock door)
                || !door.kind().isRoller()) return;
        if (!(level.getBlockEntity(pos) instanceof BunkerDoorBlockEntity door2)) return;
        int dent = index(stage);
        // Coupled doors show the HP stage and may lower the aged dent to it; uncoupled doors show
        // the worse of the two. For example, with aged dent 2 and stage LIGHT, coupled shows 1 and
        // lowers the age to 1, while uncoupled shows 2.
        if (door2.hpCoupled()) {
            door2.setDamageStage(dent);
            if (dent < door2.agedDamage()) door2.lowerAgedDamage(dent);
        } else {
            door2.setDamageStage(Math.max(dent, door2.agedDamage()));
        }
    }

    //: welchen Bruchteil der maximalen HP ein altersbedingter Dellen-Stand
    //: der Hülle bedeutet. Index = ageDamage 0..3.
    public static final double[] AGED_HP_SHARE = {1.0, 0.72, 0.52, 0.30};

    //: Koppelt die Alters-Dellen (ageDamage 0..3) an die Block-HP: zieht HP
    //: über die b7-core-API ab, bis der Zielanteil erreicht ist. Iterativ in
    //: höchstens 5 Runden, der Gewichtsfaktor ist auf 8 gedeckelt.
    public static int coupleAgedDamage(ServerLevel level, BlockPos pos, int ageDamage) {
        // -1 means no age dent and nothing was changed.
        if (ageDamage <= 0) return -1;
        // The index is clamped to 0..3, so an ageDamage of 7 uses 0.30.
        double share = AGED_HP_SHARE[Math.max(0, Math.min(3, ageDamage))];
        BlockHpApi.Snapshot before = BlockHpApi.snapshot(level, pos).orElse(null);
        int max = before != null && before.profile() != null ? before.profile().maxHp() : MAX_HP;
        // For example, ageDamage 2 with 30000 max gives 15600.
        int target = (int) Math.round(max * share);
        int hp = before != null ? before.currentHp() : max;
        double weight = 1.0;
        for (int round = 0; round < 5; round++) {
            // Stops within a tolerance of max/200, at least 1 HP; that is 150 HP when max is
            // 30000.
            if (hp <= target + Math.max(1, max / 200)) break;
            // Requests the remaining gap times weight, because the API may apply less than
            // requested.
            BlockHpApi.DamageResult hit = BlockHpApi.damage(level, pos, (hp - target) * weight, 1.0,
                    BlockHpApi.DamageKind.MELEE, null);
            if (hit == null || !hit.accepted() || hit.destroyed()) break;
            int applied = hit.damageApplied();
            int after = hit.snapshot() != null ? hit.snapshot().currentHp() : hp - applied;
            // No progress ends the loop, which keeps it from repeating a request that does
            // nothing.
            if (applied <= 0 || after >= hp) break;
            // For example, from 30000 toward 15600, a request of 14400 that only reaches 22800
            // gives weight 14400 / 7200 = 2 for the next round.
            weight = Math.min(8.0, weight * (hp - target) / (hp - after));
            hp = after;
        }
        DekoDoors.LOGGER.info("B7GA hp {} dent={} hp={}/{} target={}", pos.toShortString(),
                ageDamage, hp, max, target);
        // Returns the last known HP, which may still be above target if the API refused or capped
        // damage.
        return hp;
    }

    /**
     * Stages beyond MEDIUM map to 3, keeping results in the same 0..3 range as the age dents.
     */
    public static int index(DamageStage stage) {
        return switch (stage) {
            case INTACT -> 0;
            case LIGHT -> 1;
            case MEDIUM -> 2;
            default -> 3;
        };
    }
}
