/*
 * Every tenth call to tick, goes through the client power nodes in the player's level. For each
 * powered furniture device within 20 blocks that has no loop yet, it starts a looping block sound
 * and records it by position in PLAYING. Each Loop checks itself on every sound tick and stops
 * when the player is past 24 blocks, the block is unpowered or no longer a PowerNode, or a screen
 * is switched off. Stopped or inactive loops are removed on the next scan, which frees the
 * position to start again. Leaving the world empties the map.
 */
package de.ixvenia.dtcfurniture.client;

import de.ixvenia.dtcfurniture.api.power.PowerClientNodes;
import de.ixvenia.dtcfurniture.api.power.PowerNode;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.blockentity.DeviceBlockEntity;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Loop sounds for powered devices near the player, one per block position.
 */
public final class LoopSounds {

    /**
     * Keys are immutable copies, so lookups by a node's position match by coordinates, and at most
     * one loop exists per block.
     */
    private static final Map<BlockPos, Loop> PLAYING = new HashMap<>();
    private static int counter;

    private LoopSounds() {
    }

    static void tick() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            // Without a level or player the map is emptied, so a later world starts with no stale
            // entries.
            PLAYING.clear();
            return;
        }
        // The counter advances on every call, and the scan runs only on calls 10, 20, 30 and so
        // on.
        if (++counter % 10 != 0) return;

        for (PowerNode node : PowerClientNodes.nodes()) {
            if (node.getNodeLevel() != client.level || node.getNodeOwner().isRemoved()) continue;
            BlockPos pos = node.getNodePosition();
            if (PLAYING.containsKey(pos)) continue;
            // 400 is 20 squared. The loop itself stops only beyond 24 blocks, so a player 22
            // blocks away keeps a running loop but does not start a new one.
            if (pos.distToCenterSqr(client.player.position()) > 400) continue;
            var loop = soundFor(node);
            // A node needs both a sound for its kind and power; a screen that is switched off
            // yields null here.
            if (loop == null || !node.isNodePowered()) continue;

            Loop instance = new Loop(loop.get(), pos, volumeFor(node));
            PLAYING.put(pos.immutable(), instance);
            client.getSoundManager().play(instance);
        }

        // Drop expired loops
        PLAYING.values().removeIf(
                loop -> loop.isStopped() || !client.getSoundManager().isActive(loop));
    }

    /**
     * The loop sound for the node's block — by kind, for a TV only while the
     * device is switched on.
     */
    private static Supplier<SoundEvent> soundFor(PowerNode node) {
        // Owners that are not FurnitureBlocks have no loop sound.
        if (!(node.getNodeOwner().getBlockState().getBlock() instanceof FurnitureBlock furniture)) return null;
        return switch (furniture.spec().kind) {
            case "generator" -> ModSounds.GENERATOR_RUN;
            // Among screens, only the television id plays static, and only while its
            // DeviceBlockEntity reports on.
            case "screen" -> "television".equals(furniture.spec().id)
                    && node.getNodeOwner() instanceof DeviceBlockEntity device && device.isOn()
                    ? ModSounds.TV_STATIC : null;
            case "fan" -> ModSounds.FAN_SPIN;
            case "fridge" -> ModSounds.FRIDGE_HUM;
            case "microwave" -> ModSounds.MICROWAVE_HUM;
            default -> null;
        };
    }

    /**
     * Fan and microwave fall to the default of 0.25, and so does a non-furniture owner, through
     * its empty kind.
     */
    private static float volumeFor(PowerNode node) {
        String kind = node.getNodeOwner().getBlockState().getBlock() instanceof FurnitureBlock furniture
                ? furniture.spec().kind : "";
        return switch (kind) {
            case "generator" -> 0.7f;
            case "screen" -> 0.18f;
            case "fridge" -> 0.12f;
            default -> 0.25f;
        };
    }

    private static final class Loop extends AbstractTickableSoundInstance {

        private final BlockPos pos;

        Loop(SoundEvent sound, BlockPos pos, float volume) {
            super(sound, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
            this.pos = pos.immutable();
            // With looping on and zero delay, the sound repeats without a pause, centred on the
            // block at offset 0.5 on each axis.
            looping = true;
            delay = 0;
            this.volume = volume;
            x = pos.getX() + 0.5;
            y = pos.getY() + 0.5;
            z = pos.getZ() + 0.5;
        }

        @Override
        public void tick() {
            Minecraft client = Minecraft.getInstance();
            // 24 * 24 = 576, which is larger than the 400 start radius, so small movements around
            // 20 blocks do not toggle the sound.
            if (client.level == null || client.player == null
                    || pos.distToCenterSqr(client.player.position()) > 24 * 24) {
                stop();
                return;
            }
            BlockState state = client.level.getBlockState(pos);
            boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                    && state.getValue(BlockStateProperties.POWERED);
            // Power is read here from the block state's POWERED property, not from the node, and
            // the block entity must still be a PowerNode.
            if (!powered || !(client.level.getBlockEntity(pos) instanceof PowerNode)) {
                stop();
                return;
            }
            // A screen that has been switched off falls silent
            if (client.level.getBlockEntity(pos) instanceof DeviceBlockEntity device
                    && "screen".equals(device.spec().kind) && !device.isOn()) {
                // This covers every switched-off screen, not just the television that soundFor
                // starts.
                stop();
            }
        }
    }
}
