package de.calsator.deko.roller.client;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.roller.RollerLock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lock screen adjustments: retitle non-roller doors, strip the redstone bit out of the state, and turn the seal
 * button into a redstone switch with two captions.
 */
public final class B7TuerSchlossClient {

    /** Last seen redstone bit per open screen (weak keys — screens are re-created freely). */
    private static final Map<RollerLockScreen, Boolean> REDSTONE = new WeakHashMap<>();

    /**
     * Reflective handles are resolved once by felder() and shared by all screens.
     */
    private static Field fPos, fState, fAuthorized, fSeal, fTitle;
    private static java.lang.reflect.Method mSend, mRefresh;

    private B7TuerSchlossClient() {}

    private static synchronized void felder() throws ReflectiveOperationException {
        // fPos is assigned last, so non-null means every other handle is set. A failed lookup
        // leaves it null and is retried on the next call.
        if (fPos != null) {
            return;
        }
        Class<?> screen = RollerLockScreen.class;
        fState = screen.getDeclaredField("state");
        fAuthorized = screen.getDeclaredField("authorized");
        fSeal = screen.getDeclaredField("seal");
        mSend = screen.getDeclaredMethod("send", int.class);
        mRefresh = screen.getDeclaredMethod("refreshButtons");
        // the title is Screen's non-static Component field, preferring one named "title"
        Field title = null;
        // Any non-static Component field is accepted, but one named "title" wins over earlier
        // matches. If none exists, fTitle stays null and retitling is skipped.
        for (Field f : Screen.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getType() == Component.class
                    && (title == null || f.getName().equals("title"))) {
                title = f;
            }
        }
        fState.setAccessible(true);
        fAuthorized.setAccessible(true);
        fSeal.setAccessible(true);
        mSend.setAccessible(true);
        mRefresh.setAccessible(true);
        if (title != null) {
            title.setAccessible(true);
        }
        fTitle = title;
        Field pos = screen.getDeclaredField("pos");
        pos.setAccessible(true);
        fPos = pos;
    }

    /** After init: non-roller doors get their own block name as the title. */
    public static void nachInit(RollerLockScreen screen) {
        try {
            felder();
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || fTitle == null) {
                return;
            }
            BlockState state = mc.level.getBlockState((BlockPos) fPos.get(screen));
            if (state.getBlock() instanceof BunkerDoorBlock b && !b.kind().isRoller()) {
                fTitle.set(screen, state.getBlock().getName());
            }
        } catch (Throwable ignored) {}
    }

    /** After apply(): strip the redstone bit from the state and keep it aside for the switch. */
    public static void nachApply(RollerLockScreen screen, RollerLock.LockState msg) {
        try {
            felder();
            int st = msg.state();
            // Bit 8 is recorded for every reply, even when clear, so the switch caption follows
            // the latest reply.
            REDSTONE.put(screen, (st & 8) != 0);
            if ((st & 8) != 0) {
                // For example, state 10 is stored as 2. apply() already ran refreshButtons with
                // the raw value, where 10 != 2 would wrongly enable sealing, so it is run again.
                fState.setInt(screen, st & ~8);
            }
            // Run again in either case: apply() refreshed the buttons before the bit was recorded.
            mRefresh.invoke(screen);
        } catch (Throwable ignored) {}
    }

    /** After the buttons were refreshed: show the redstone switch on a sealed door, or restore the seal button. */
    public static void nachKnoepfe(RollerLockScreen screen) {
        try {
            felder();
            Button seal = (Button) fSeal.get(screen);
            if (seal == null) {
                return;
            }
            // Bit 8 is masked here too, because refreshButtons runs once before nachApply strips
            // it.
            int st = fState.getInt(screen) & ~8;
            if (st == 2 && fAuthorized.getBoolean(screen)) {
                // A screen without a recorded reply shows "on".
                boolean rot = REDSTONE.getOrDefault(screen, true);
                // This forces the button active, overriding the base rule that disables sealing on
                // a sealed door.
                seal.active = true;
                seal.setMessage(Component.translatable(rot
                        ? "gui.b7_furniture.lock.redstone.on" : "gui.b7_furniture.lock.redstone.off"));
                seal.setTooltip(Tooltip.create(
                        Component.translatable("gui.b7_furniture.lock.redstone.tip")));
            } else {
                seal.setMessage(Component.translatable("gui.b7_furniture.lock.seal"));
                seal.setTooltip(null);
            }
        } catch (Throwable ignored) {}
    }

    /** Within send(): on a sealed door the seal click sends action 4 or 3 instead; false falls through to the
     *  original request. */
    public static boolean vorSenden(RollerLockScreen screen, int action) {
        // Only seal clicks are rerouted.
        if (action != 1) {
            return false;
        }
        try {
            felder();
            int st = fState.getInt(screen) & ~8;
            if (st != 2) {
                return false;
            }
            boolean rot = REDSTONE.getOrDefault(screen, true);
            // The "on" caption sends 4 and "off" sends 3. send() calls back into this method,
            // which returns false for those actions, so the substitute request goes out normally.
            mSend.invoke(screen, rot ? 4 : 3);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
