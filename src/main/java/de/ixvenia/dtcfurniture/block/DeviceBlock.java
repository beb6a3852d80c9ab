/*
 * Handles a plain click on a device by switching on the spec's kind, and only when a
 * DeviceBlockEntity is present at the position. Switch and fan flip a block state property
 * (ENABLED, LIT), while doorbell and screen act through the block entity. Each kind changes state
 * and plays sound on the server only and returns SUCCESS on both sides. The workbench opens a
 * CraftingMenu subclass whose validity is tied to this block, and unknown kinds pass.
 */
package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.blockentity.DeviceBlockEntity;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An interactive device: one generic block whose behaviour branches on the spec's {@code kind}
 * (switch, doorbell, screen, fan, and the workbench opening a crafting menu).
 */
public class DeviceBlock extends FurnitureBlock implements FurnitureEntityBlock {

    public DeviceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Every kind, the workbench included, needs the block entity, so a device without one
        // ignores clicks.
        if (!(level.getBlockEntity(pos) instanceof DeviceBlockEntity be)) {
            return InteractionResult.PASS;
        }
        switch (spec().kind) {
            case "switch" -> {
                if (!level.isClientSide()) {
                    // The new value also sets the pitch: 1.15 when turning on and 0.95 when
                    // turning off.
                    boolean on = !state.getValue(BlockStateProperties.ENABLED);
                    level.setBlock(pos, state.setValue(BlockStateProperties.ENABLED, on), Block.UPDATE_ALL);
                    level.playSound(null, pos, ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, 0.5F, on ? 1.15F : 0.95F);
                }
                return InteractionResult.SUCCESS;
            }
            case "doorbell" -> {
                if (!level.isClientSide()) {
                    // ring runs whether or not the block is powered; POWERED only chooses the
                    // sound and the game event.
                    be.ring();
                    // a powered doorbell chimes, an unpowered one only clicks
                    boolean ding = state.getValue(BlockStateProperties.POWERED);
                    level.playSound(null, pos, ding ? ModSounds.DOORBELL.get() : ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, ding ? 1.0F : 0.4F, 1.0F);
                    if (ding) {
                        // Only the chime emits a note-block game event, credited to the clicking
                        // player.
                        level.gameEvent(player, GameEvent.NOTE_BLOCK_PLAY, pos);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            case "screen" -> {
                // crouch-click switches the channel, a plain click toggles the screen
                if (!level.isClientSide()) {
                    if (player.isSecondaryUseActive()) {
                        be.nextChannel();
                    } else {
                        be.toggleOn();
                    }
                    // Both branches play the same click.
                    level.playSound(null, pos, ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, 0.4F, 1.3F);
                }
                return InteractionResult.SUCCESS;
            }
            case "fan" -> {
                if (!level.isClientSide()) {
                    // The fan's running state is the LIT property, read from the clicked state and
                    // inverted.
                    level.setBlock(pos, state.setValue(BlockStateProperties.LIT, !state.getValue(BlockStateProperties.LIT)), Block.UPDATE_ALL);
                    level.playSound(null, pos, ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, 0.4F, 1.0F);
                }
                return InteractionResult.SUCCESS;
            }
            case "workbench" -> {
                if (!level.isClientSide()) {
                    // The provider builds the menu when it opens, with the access pinned to this
                    // level and position and the title taken from this block's translated name.
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> new WorkbenchMenu(
                            id, inv, ContainerLevelAccess.create(level, pos), this), Component.translatable(this.getDescriptionId())));
                }
                return InteractionResult.SUCCESS;
            }
            default -> {
                return InteractionResult.PASS;
            }
        }
    }

    /** The crafting menu, valid while the player stays near this block rather than a crafting table. */
    public static final class WorkbenchMenu extends CraftingMenu {
        /**
         * The access and the block are kept so that stillValid checks against this block rather
         * than the parent's crafting-table check.
         */
        private final ContainerLevelAccess access;
        private final Block block;

        public WorkbenchMenu(int id, Inventory inv, ContainerLevelAccess access, Block block) {
            super(id, inv, access);
            this.access = access;
            this.block = block;
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu stays open only while the block at the stored position is still this block
            // and the player is within reach of it.
            return AbstractContainerMenu.stillValid(this.access, player, this.block);
        }
    }
}
