package de.ixvenia.dtcfurniture.power;

import de.ixvenia.dtcfurniture.api.power.PowerConfig;
import de.ixvenia.dtcfurniture.api.power.PowerLink;
import de.ixvenia.dtcfurniture.api.power.PowerNode;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Cable linking between two {@link PowerNode}s by right-click: the first click
 * marks the source, the second on another node creates the link (same
 * dimension, within {@link PowerConfig#maxLinkLength()}). Sneak-click removes
 * all links of the block.
 */
public final class LinkManager
{
    /**
     * The dimension is stored so that a source picked in another dimension is ignored rather than
     * linked across.
     */
    private record Pending(ResourceKey<Level> dimension, BlockPos pos) {}

    /** Source of an unfinished link, per player. */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private LinkManager()
    {
    }

    /**
     * Whether a block is a linking point: a power node that is either not a
     * furniture block or a furniture block whose spec declares {@code power}.
     */
    public static boolean linkable(Level level, BlockPos pos)
    {
        if (!(level.getBlockEntity(pos) instanceof PowerNode)) return false;
        if (!(level.getBlockState(pos).getBlock() instanceof FurnitureBlock block))
            return true; // non-furniture power nodes are always linkable
        // A furniture power node is linkable only when its spec declares power.
        return block.spec().power != null;
    }

    /** Pending link source of a player in the current dimension, or null. */
    public static @Nullable BlockPos pending(ServerPlayer player)
    {
        Pending pending = PENDING.get(player.getUUID());
        // ResourceKeys are interned, so == compares dimensions. A pending source from another
        // dimension reads as none, but stays in the map.
        return pending != null && pending.dimension == player.level().dimension()
                ? pending.pos : null;
    }

    /** A player right-clicked a linking point. */
    public static void interact(ServerPlayer player, BlockPos pos)
    {
        Level level = player.level();
        PowerNode target = PowerNode.at(level, pos);
        if (target == null || !linkable(level, pos)) return;

        // Sneak-click removes all links and also drops any pending source, even when the block had
        // no links.
        if (player.isSecondaryUseActive())
        {
            if (!target.getNodeConnections().isEmpty())
            {
                target.removeAllNodeConnections();
                level.playSound(null, pos, ModSounds.CABLE_ATTACH.get(),
                        SoundSource.BLOCKS, 0.6F, 0.6F);
                player.sendOverlayMessage(Component.translatable(
                        "message.b7_furniture.link.removed"));
            }
            PENDING.remove(player.getUUID());
            return;
        }

        BlockPos source = pending(player);
        if (source == null)
        {
            // Stored immutable so the pending source cannot change if the caller's position object
            // is reused.
            PENDING.put(player.getUUID(),
                    new Pending(level.dimension(), pos.immutable()));
            level.playSound(null, pos, ModSounds.CABLE_ATTACH.get(),
                    SoundSource.BLOCKS, 0.5F, 1.4F);
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.start"));
            return;
        }
        // Clicking the source a second time cancels the link.
        if (source.equals(pos))
        {
            PENDING.remove(player.getUUID());
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.cancel"));
            return;
        }

        // Looked up again because the source block may have been removed or replaced since the
        // first click.
        PowerNode sourceNode = PowerNode.at(level, source);
        if (sourceNode == null)
        {
            // The source is no longer a power node — restart here.
            PENDING.put(player.getUUID(),
                    new Pending(level.dimension(), pos.immutable()));
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.start"));
            return;
        }

        int maxLength = PowerConfig.maxLinkLength();
        // Compared squared, with the cast to double so a large configured length cannot overflow
        // int. For example, a limit of 16 allows a node 16 blocks away on one axis but not 17.
        if (source.distSqr(pos) > (double) maxLength * maxLength)
        {
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.too_far", maxLength));
            return;
        }

        PowerLink candidate = PowerLink.of(source, pos);
        // Only the source node's connections are checked. Linking an existing pair removes that
        // link instead.
        if (sourceNode.getNodeConnections().contains(candidate))
        {
            sourceNode.removeNodeConnection(candidate);
            PENDING.remove(player.getUUID());
            level.playSound(null, pos, ModSounds.CABLE_ATTACH.get(),
                    SoundSource.BLOCKS, 0.6F, 0.6F);
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.removed"));
            return;
        }

        if (sourceNode.isNodeConnectionLimitReached()
                || target.isNodeConnectionLimitReached())
        {
            // When both nodes are full, the message reports the source's maximum.
            PowerNode full = sourceNode.isNodeConnectionLimitReached()
                    ? sourceNode : target;
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.limit",
                    full.getNodeMaximumConnections()));
            return;
        }

        // If connecting fails, the pending source is kept with no message, so the next click on a
        // node tries again.
        if (sourceNode.connectToNode(target))
        {
            level.playSound(null, pos, ModSounds.CABLE_ATTACH.get(),
                    SoundSource.BLOCKS, 0.7F, 1.0F);
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.link.done"));
            PENDING.remove(player.getUUID());
        }
    }

    /** Drops the pending link of a player. */
    public static void forget(UUID player)
    {
        PENDING.remove(player);
    }
}
