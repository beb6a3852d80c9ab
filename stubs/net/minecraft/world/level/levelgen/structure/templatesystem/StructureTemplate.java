package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's structure template: its blocks with their saved block entities, read from a saved structure and placed into a level. */
public class StructureTemplate {
    private record Placed(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}

    private final List<Placed> blocks = new ArrayList<>();

    /** Reads a saved structure: its {@code palette} of saved block states and its {@code blocks}, each a {@code pos}, a {@code state} index and its block entity's {@code nbt}. */
    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        ListTag palette = tag.getListOrEmpty("palette");
        ListTag saved = tag.getListOrEmpty("blocks");
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag block = saved.getCompoundOrEmpty(i);
            ListTag pos = block.getListOrEmpty("pos");
            blocks.add(new Placed(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                    NbtUtils.readBlockState(blockGetter, palette.getCompoundOrEmpty(block.getIntOr("state", 0))), block.getCompound("nbt").orElse(null)));
        }
    }

    /** Places the blocks with their corner at pos; a block entity loads its saved data. */
    public void placeInWorld(Level level, BlockPos pos) {
        for (Placed block : blocks) {
            BlockPos at = pos.offset(block.pos());
            level.setBlock(at, block.state(), Block.UPDATE_ALL);
            BlockEntity blockEntity = level.getBlockEntity(at);
            if (block.nbt() != null && blockEntity != null) {
                blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), block.nbt()));
            }
        }
    }
}
