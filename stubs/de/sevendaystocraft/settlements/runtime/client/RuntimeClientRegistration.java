package de.sevendaystocraft.settlements.runtime.client;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for b7_settlements' client runtime: its loot search key (E). A press is queued with
 * what the crosshair rests on and searched on the next client tick: the search uses that block as
 * the use key does (a container opens to be searched, a door opens).
 */
public final class RuntimeClientRegistration {
    /** Whether a press waits for its search. */
    private static boolean lootSearchQueued;
    /** What the crosshair rested on at the queued press. */
    private static @Nullable HitResult queuedSearchInput;

    private RuntimeClientRegistration() {}

    /** Adds the key and listens for its presses and the client ticks. */
    public static void register() {
        KeyMapping searchLoot = new KeyMapping("key.b7_settlements.search_loot", GLFW.GLFW_KEY_E);
        NeoForge.EVENT_BUS.addListener(InputEvent.Key.class, event -> press(searchLoot, event));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> search());
    }

    /** Queues a press made in the world; the inventory key it shares does not open as well. */
    private static void press(KeyMapping searchLoot, InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getAction() != GLFW.GLFW_PRESS || !searchLoot.matches(event.getKeyEvent()) || minecraft.gui.screen() != null) return;
        queuedSearchInput = minecraft.hitResult;
        lootSearchQueued = true;
        if (minecraft.options.keyInventory.matches(event.getKeyEvent())) {
            while (minecraft.options.keyInventory.consumeClick()) {
                // the press is the search's
            }
        }
    }

    /** Searches the block a queued press rested on. */
    private static void search() {
        if (!lootSearchQueued) return;
        lootSearchQueued = false;
        HitResult input = queuedSearchInput;
        queuedSearchInput = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (input instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && minecraft.player != null) {
            LogUtils.getLogger().info("B7_SETTLEMENTS loot search at {}", hit.getBlockPos().toShortString());
            minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, hit);
        }
    }
}
