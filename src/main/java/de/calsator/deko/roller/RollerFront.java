/*
 * Clears small decorative blocks from the two blocks in front of a roller bunker door, at floor
 * level and one block up. clear scans these positions and uses clutter to decide what may move.
 * target finds a free, supported floor spot beside the door or further out. move carries the block
 * and any block entity data there. If no spot is found, a block without a block entity is deleted
 * without drops. The system property b7.gate.clearFront can turn this off, and clear returns how
 * many blocks it moved or removed.
 */
package de.calsator.deko.roller;

import com.mojang.logging.LogUtils;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.BunkerDoorKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

public final class RollerFront {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Read once when the class loads. Any value other than "false", in any letter case, enables
     * clearing, and so does an absent property.
     */
    public static final boolean ON =
            !"false".equalsIgnoreCase(System.getProperty("b7.gate.clearFront", "true"));

    /**
     * Shapes whose top is at or below an eighth of a block are left in place as flat.
     */
    private static final double FLAT = 0.125;

    private RollerFront() {}

    public static int clear(ServerLevel level, BlockPos master, BlockState state) {
        if (!ON || !(state.getBlock() instanceof BunkerDoorBlock door) || !door.kind().isRoller()) {
            return 0;
        }
        BunkerDoorKind kind = door.kind();
        Direction facing = state.getValue(BunkerDoorBlock.FACING);
        int width = kind.width();
        int moved = 0;
        // Checks distances 1 and 2 along the facing, every cell of the width, and heights 0 and 1;
        // a door three wide checks 12 positions.
        for (int dist = 1; dist <= 2; dist++) {
            for (int cell = 0; cell < width; cell++) {
                for (int h = 0; h <= 1; h++) {
                    BlockPos pos = door.cellPos(master, facing, cell).relative(facing, dist).above(h);
                    // Positions in unloaded chunks are skipped.
                    if (!level.hasChunkAt(pos)) continue;
                    BlockState front = level.getBlockState(pos);
                    if (!clutter(level, pos, front)) continue;
                    // The destination keeps the block's own Y, so a block one up moves to a spot
                    // one up.
                    BlockPos dest = target(level, door, master, facing, width, dist, cell, pos.getY());
                    String id = BuiltInRegistries.BLOCK.getKey(front.getBlock()).toString();
                    if (dest == null) {
                        if (level.getBlockEntity(pos) == null) {
                            // Drops are suppressed. Blocks with a block entity stay in place rather
                            // than lose their data.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                            LOG.info("B7GF front {} {}: {} removed (no free cell beside the gate)",
                                    kind.id(), master.toShortString(), id);
                            moved++;
                        } else {
                            LOG.info("B7GF front {} {}: {} stays (block entity, no free cell)",
                                    kind.id(), master.toShortString(), id);
                        }
                        continue;
                    }
                    // A failed move is logged nowhere and not counted.
                    if (move(level, pos, dest, front)) {
                        LOG.info("B7GF front {} {}: {} moved {} -> {}", kind.id(),
                                master.toShortString(), id, pos.toShortString(), dest.toShortString());
                        moved++;
                    }
                }
            }
        }
        return moved;
    }

    /**
     * Applies its tests in order. Only blocks from four decorative namespaces qualify. Doors,
     * fences, walls, bars, trapdoors, stairs, slabs, ladders and bunker doors never do. Neither do
     * machine or light classes, or signs, lamps and poles by path.
     */
    static boolean clutter(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir() || state.canBeReplaced()) return false;
        Block block = state.getBlock();
        String id = BuiltInRegistries.BLOCK.getKey(block).getNamespace();
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        if (id.equals("b7_decor") || id.equals("b7_ruins") || id.equals("b7_cities")
                || id.equals("doomsday_decoration")) {
            //: nur Blöcke dieser dekorativen Mods werden geräumt.
        } else {
            return false;
        }
        if (block instanceof DoorBlock || block instanceof FenceBlock
                || block instanceof FenceGateBlock || block instanceof WallBlock
                || block instanceof IronBarsBlock || block instanceof TrapDoorBlock
                || block instanceof StairBlock || block instanceof SlabBlock
                || block instanceof LadderBlock || block instanceof BunkerDoorBlock) {
            return false;
        }
        String clazz = block.getClass().getName();
        if (clazz.contains("MachineBlock") || clazz.startsWith("de.calsator.deko.light.")
                || name.contains("sign") || name.contains("lamp") || name.contains("pole")) {
            return false; //: bewusste Maschinen/Lichter/Schilder bleiben
        }
        // Full collision boxes and solid-render blocks count as structure and stay.
        if (state.isCollisionShapeFullBlock(level, pos) || state.isSolidRender()) return false;
        // Blocks with part or half properties belong to multi-block pieces, and moving one part
        // alone would split them.
        for (var property : state.getProperties()) {
            String pn = property.getName();
            if (pn.equals("part") || pn.equals("half") || pn.equals("double_block_half")
                    || pn.equals("bed_part")) return false;
        }
        VoxelShape shape = state.getShape(level, pos);
        if (shape.isEmpty()) return false;
        double top = shape.max(Direction.Axis.Y);
        // A top of 0.5 is clutter and 0.125 is not; values up to 1.6 allow shapes reaching into
        // the block above.
        return top > FLAT && top <= 1.6;
    }

    /**
     * Tries candidates in order and returns the first free one, or null. The first two are one
     * block beside the first and last door cells, at the same distance. The last two are 3 and 4
     * blocks out in front of the same cell. None of these lie in the area clear scans, so a moved
     * block is not picked up again.
     */
    static BlockPos target(ServerLevel level, BunkerDoorBlock door, BlockPos master,
            Direction facing, int width, int dist, int cell, int floorY) {
        BlockPos[] lines = {
                door.cellPos(master, facing, 0).relative(facing.getCounterClockWise(), 1)
                        .relative(facing, dist),
                door.cellPos(master, facing, width - 1).relative(facing.getClockWise(), 1)
                        .relative(facing, dist),
                door.cellPos(master, facing, cell).relative(facing, 3),
                door.cellPos(master, facing, cell).relative(facing, 4)
        };
        for (BlockPos base : lines) {
            BlockPos spot = new BlockPos(base.getX(), floorY, base.getZ());
            if (!level.hasChunkAt(spot)) continue;
            BlockState here = level.getBlockState(spot);
            // The spot must be air or replaceable, and must not be a bunker door.
            if (!here.isAir() && !here.canBeReplaced()) continue;
            if (here.getBlock() instanceof BunkerDoorBlock) continue;
            BlockPos under = spot.below();
            // The block below needs a sturdy top face so the moved block has something to stand
            // on.
            if (!level.getBlockState(under).isFaceSturdy(level, under, Direction.UP)) continue;
            return spot;
        }
        return null;
    }

    static boolean move(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        BlockEntity be = level.getBlockEntity(from);
        // The tag is taken before the container is emptied, so the contents travel in the tag.
        CompoundTag tag = be != null ? be.saveWithoutMetadata(level.registryAccess()) : null;
        if (be instanceof Container container) {
            //:: der Inhalt steckt im Tag; leeren, damit beim Entfernen nichts droppt.
            container.clearContent();
        }
        level.setBlock(from, Blocks.AIR.defaultBlockState(), 291);
        // Returns false if the block cannot be placed at the destination.
        if (!level.setBlock(to, state, Block.UPDATE_ALL)) return false;
        if (tag != null) {
            BlockEntity loaded = level.getBlockEntity(to);
            if (loaded != null) {
                // The block entity created by the new state gets the saved data, and setChanged
                // marks it to be saved.
                loaded.loadWithComponents(
                        TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
                loaded.setChanged();
            }
        }
        return true;
    }
}
