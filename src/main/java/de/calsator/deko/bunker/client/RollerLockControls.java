package de.calsator.deko.bunker.client;

import com.mojang.logging.LogUtils;

import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.roller.B7TuerSchloss;
import de.calsator.deko.roller.RollerKeySwitchBlock;
import de.calsator.deko.roller.RollerLock;
import de.calsator.deko.roller.client.RollerGrabClient;
import de.calsator.deko.roller.client.RollerLockClientHooks;
import de.calsator.deko.roller.client.RollerLockScreen;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.RegisterGuiLayersEvent;
import de.calsator.neofab.neoforge.client.event.RenderGuiLayerEvent;
import de.calsator.neofab.neoforge.client.gui.VanillaGuiLayers;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.ixvenia.dtcfurniture.macaw.GarageDoorBlock;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/** Client handling of b7-world's E key on lockable bunker doors, key switches and garage
 *  doors: a short press is handed to b7-world's loot search, holding E on an owned door
 *  opens the lock window instead, and shift + E opens it at once.
 *
 *  <p>b7-world's queued press is reached by reflection: without the class or the fields,
 *  a short E simply acts at the press. */
@Mod(value = "b7_furniture", dist = Dist.CLIENT)
public final class RollerLockControls {
    private static final Logger LOG = LogUtils.getLogger();
    private static final String E_KEY = "key.b7_settlements.search_loot";
    /** Default hold time in ticks before the lock window opens. */
    public static final int HOLD_TICKS = 60;

    /** Hold time in ticks, read when a hold starts; volatile as it may be written from
     *  another thread. */
    public static volatile int holdTicks = HOLD_TICKS;

    /**
     * Replaced on each press, so a changed holdTicks takes effect at the next hold.
     */
    private static GateHoldLatch<BlockPos> LATCH = new GateHoldLatch<>(HOLD_TICKS);
    private static @Nullable BlockPos pendingTarget;
    /**
     * b7-world's queued input taken at the press. It is null when nothing was queued or the queue
     * is unreachable.
     */
    private static @Nullable Object heldEvent;
    /**
     * Set once the window opened for this press. It keeps repeats suppressed and stops the release
     * from handing the press back; only reset clears it.
     */
    private static boolean fired;
    private static boolean aimed;
    private static float previousProgress;

    // b7-world's private E queue, reached by reflection. Resolved once; without b7-world
    // both stay null and the press acts alone.
    private static final @Nullable Field QUEUED;
    private static final @Nullable Field QUEUED_INPUT;

    static {
        Field queued;
        Field queuedInput;
        try {
            // With initialize false, the class is only looked up and its static setup is not run
            // here.
            Class<?> registration = Class.forName(
                    "de.sevendaystocraft.settlements.runtime.client.RuntimeClientRegistration",
                    false, RollerLockControls.class.getClassLoader());
            queued = registration.getDeclaredField("lootSearchQueued");
            queuedInput = registration.getDeclaredField("queuedSearchInput");
            queued.setAccessible(true);
            queuedInput.setAccessible(true);
        } catch (RuntimeException | LinkageError | ReflectiveOperationException reason) {
            LOG.warn("B7_DEKO roller lock: b7-world's E queue not reachable, a short E acts at the press ({})",
                    reason.toString());
            queued = null;
            queuedInput = null;
        }
        QUEUED = queued;
        QUEUED_INPUT = queuedInput;
    }

    /** b7-world's loot search key, falling back to the gate hold key. */
    public static @Nullable KeyMapping eKey() {
        KeyMapping mapping = KeyMapping.get(E_KEY);
        return mapping != null ? mapping : GateHoldControls.HOLD;
    }

    public RollerLockControls(IEventBus modBus) {
        Bruecke.addListener(modBus, RollerLockControls::guiLayers, RegisterGuiLayersEvent.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, RollerLockControls::onGuiLayer, RenderGuiLayerEvent.Pre.class);
        // Lowest priority, also for cancelled events.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.LOWEST, true, RollerLockControls::onKey,
                InputEvent.Key.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, RollerLockControls::tick, ClientTickEvent.Post.class);
        RollerGrabClient.install();
        // Leaving the world clears the hold and the client-side lock caches.
        Bruecke.addListener(NeoForge.EVENT_BUS, out -> {
            reset();
            RollerLockClientHooks.clear();
        }, ClientPlayerNetworkEvent.LoggingOut.class);
    }

    private static void onKey(InputEvent.Key event) {
        KeyMapping eKey = eKey();
        if (eKey == null || !eKey.matches(event.getKeyEvent())) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            released(minecraft);
            return;
        }
        if (event.getAction() != GLFW.GLFW_PRESS) {
            // Repeats while we hold or have fired: keep the inventory closed.
            if (pendingTarget != null || fired) {
                suppressInventory(minecraft, event);
            }
            return;
        }

        // A fresh press always starts from zero.
        reset();
        if (!canPlay(minecraft)) {
            return;
        }
        BlockPos target = aimedOwned(minecraft);
        // Not an owned lockable target: nothing is taken from b7-world, so its press stays queued
        // and acts normally.
        if (target == null) {
            return;
        }
        boolean garage = isGarage(minecraft, target);
        // Key switches never open at once; shift + E on a switch goes through the normal hold.
        if (minecraft.player.isShiftKeyDown() && !isSwitch(minecraft, target)) {
            // Shift + E opens the lock window at once; a press b7-world holds back is dropped.
            takeHeldPress();
            suppressInventory(minecraft, event);
            LOG.info("B7LOCK shift + E: window for {}", target.toShortString());
            open(minecraft, target, garage);
            fired = true;
            return;
        }
        // Hold b7-world's press back until we know whether this is a short press or a hold.
        heldEvent = takeHeldPress();
        pendingTarget = target;
        // Fresh latch with the current hold time.
        LATCH = new GateHoldLatch<>(Math.max(1, holdTicks));
        LATCH.input(GLFW.GLFW_PRESS, true, target);
        suppressInventory(minecraft, event);
        LOG.info("B7LOCK press on {} {} (held back: {})",
                garage ? "garage door" : isSwitch(minecraft, target) ? "key switch" : "roller grille",
                target.toShortString(), heldEvent != null);
    }

    /** Keeps E from also opening vanilla's inventory when both share a key. */
    private static void suppressInventory(Minecraft minecraft, InputEvent.Key event) {
        if (minecraft.options.keyInventory.matches(event.getKeyEvent())) {
            while (minecraft.options.keyInventory.consumeClick()) {
                // entleeren
            }
            minecraft.options.keyInventory.setDown(false);
        }
    }

    // Short press: hand it back to b7-world if the crosshair is still on the door.
    private static void released(Minecraft minecraft) {
        // Read before reset clears them.
        BlockPos target = pendingTarget;
        Object held = heldEvent;
        boolean wasFired = fired;
        reset();
        if (target == null || wasFired || held == null) {
            return;
        }
        // aimedDoor rather than aimedOwned, so only the crosshair position is checked again, not
        // ownership.
        boolean stillOurs = canPlay(minecraft) && target.equals(aimedDoor(minecraft));
        LOG.info("B7LOCK released before the hold time: normal E {}",
                stillOurs ? "handed back" : "dropped (crosshair left the door)");
        if (stillOurs) {
            giveBackPress(held);
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        previousProgress = progress();
        aimed = minecraft.player != null && minecraft.level != null && canPlay(minecraft) && aimedOwned(minecraft) != null;

        if (pendingTarget == null) {
            return;
        }
        KeyMapping eKey = eKey();
        if (minecraft.player == null || minecraft.level == null || eKey == null) {
            reset();
            aimed = false;
            return;
        }

        // A release we did not see as an event.
        if (!eKey.isDown() && !fired && minecraft.gui.screen() == null) {
            released(minecraft);
            return;
        }
        BlockPos current = canPlay(minecraft) ? aimedOwned(minecraft) : null;
        // After firing, the latch has no target and returns false. The window is open by then, so
        // current is null and the branch below clears pendingTarget.
        if (LATCH.tick(canPlay(minecraft), current)) {
            BlockPos target = pendingTarget;
            heldEvent = null;
            fired = true;
            LOG.info("B7LOCK hold complete: window for {}", target.toShortString());
            open(minecraft, target, isGarage(minecraft, target));
        } else if (current == null || !current.equals(pendingTarget)) {
            // Lost the aim: no window and no handed-back press.
            heldEvent = null;
            pendingTarget = null;
        }
    }

    private static void open(Minecraft minecraft, BlockPos target, boolean garage) {
        // Garage doors and garage-kind bunker doors open the window in garage mode.
        boolean horizontal = garage || minecraft.level != null
                && minecraft.level.getBlockState(target).getBlock() instanceof BunkerDoorBlock door
                && door.kind().garage();
        minecraft.gui.setScreen(new RollerLockScreen(target, horizontal));
    }

    private static void reset() {
        LATCH.reset();
        pendingTarget = null;
        heldEvent = null;
        fired = false;
        previousProgress = 0.0F;
    }

    private static @Nullable Object takeHeldPress() {
        // Empties b7-world's queue and returns what it held. It returns null when the queue is
        // unreachable or empty, or when the access fails; the press is then not held back.
        if (QUEUED == null || QUEUED_INPUT == null) {
            return null;
        }
        try {
            if (!QUEUED.getBoolean(null)) {
                return null;
            }
            Object held = QUEUED_INPUT.get(null);
            QUEUED.setBoolean(null, false);
            QUEUED_INPUT.set(null, null);
            return held;
        } catch (RuntimeException | ReflectiveOperationException reason) {
            return null;
        }
    }

    private static void giveBackPress(Object held) {
        if (QUEUED == null || QUEUED_INPUT == null) {
            return;
        }
        try {
            // The input goes in before the flag is raised, so whenever the flag is up the input is
            // already there.
            QUEUED_INPUT.set(null, held);
            QUEUED.setBoolean(null, true);
        } catch (RuntimeException | ReflectiveOperationException reason) {
            // The press is lost.
        }
    }

    private static boolean canPlay(Minecraft minecraft) {
        return minecraft.player != null && minecraft.level != null && minecraft.getConnection() != null
                && minecraft.player.isAlive() && !minecraft.player.isSpectator()
                && minecraft.gui.screen() == null && minecraft.isWindowActive();
    }

    private static boolean coreBusy() {
        return CoreHold.blocksOtherInteraction();
    }

    /** The lockable thing the crosshair rests on: bunker door, key switch or garage door. */
    private static @Nullable BlockPos aimedDoor(Minecraft minecraft) {
        if (coreBusy()) {
            return null;
        }
        if (minecraft.level == null
                || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockPos gripped = hit.getBlockPos();
        BlockState state = minecraft.level.getBlockState(gripped);
        if (state.getBlock() instanceof BunkerDoorBlock door && B7TuerSchloss.abschliessbar(door.kind())) {
            // Master position, so every block of one door yields the same target.
            return door.masterPos(gripped, state).immutable();
        }
        if (state.getBlock() instanceof RollerKeySwitchBlock) {
            return gripped.immutable();
        }
        if (state.getBlock() instanceof GarageDoorBlock) {
            List<BlockPos> cells = GarageDoorBlock.cells(minecraft.level, gripped, state);
            // A garage door without cells falls back to the block under the crosshair.
            return cells.isEmpty() ? gripped.immutable() : RollerLock.garageMaster(cells).immutable();
        }
        return null;
    }

    /** {@link #aimedDoor} gated by the ownership answer. {@code null} both for "no door"
     *  and for "not ours". */
    private static @Nullable BlockPos aimedOwned(Minecraft minecraft) {
        BlockPos door = aimedDoor(minecraft);
        if (door == null) {
            return null;
        }
        // authorized may answer null; only an explicit TRUE counts.
        return Boolean.TRUE.equals(RollerLockClientHooks.authorized(door)) ? door : null;
    }

    private static boolean isGarage(Minecraft minecraft, BlockPos target) {
        return minecraft.level != null && minecraft.level.getBlockState(target).getBlock() instanceof GarageDoorBlock;
    }

    private static boolean isSwitch(Minecraft minecraft, BlockPos target) {
        return minecraft.level != null && minecraft.level.getBlockState(target).getBlock() instanceof RollerKeySwitchBlock;
    }

    private static float progress() {
        // No progress once the hold has fired.
        return pendingTarget == null || fired ? 0.0F : LATCH.progress();
    }

    private static void guiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Identifier.fromNamespaceAndPath("b7_furniture", "lock_hold"),
                (guiGraphics, deltaTracker) -> render(guiGraphics, deltaTracker.getGameTimeDeltaPartialTick(false)));
    }

    // Hides the vanilla crosshair while our prompt is drawn over it.
    private static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (aimed && !CoreHold.isAimed() && event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            Minecraft minecraft = Minecraft.getInstance();
            KeyMapping key = eKey();
            if (key != null && !minecraft.gui.hud.isHidden() && minecraft.gui.screen() == null) {
                int diameter = promptSize(minecraft, key.getTranslatedKeyMessage());
                // The crosshair is hidden only when it lies within the ring plus 5.
                int safe = diameter / 2 + 5;
                if (Math.abs(CoreHold.offsetX()) <= safe && Math.abs(CoreHold.offsetY()) <= safe) {
                    event.setCanceled(true);
                }
            }
        }
    }

    // The prompt: the core's ring shows the hold progress, the key label stands in the center.
    private static void render(GuiGraphicsExtractor guiGraphics, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        KeyMapping eKey = eKey();
        if (eKey == null || !aimed || CoreHold.isAimed() || minecraft.gui.hud.isHidden()
                || minecraft.gui.screen() != null) {
            return;
        }

        int x = guiGraphics.guiWidth() / 2 + CoreHold.offsetX();
        int y = guiGraphics.guiHeight() / 2 + CoreHold.offsetY();
        Component icon = eKey.getTranslatedKeyMessage();
        CoreHold.draw(guiGraphics, x, y, Mth.lerp(partialTick, previousProgress, progress()), icon,
                promptSize(minecraft, icon), promptThickness());
    }

    // Diameter from the label width, clamped and rounded up to an even size.
    private static int promptSize(Minecraft minecraft, Component icon) {
        int labelWidth = minecraft.font.width(icon);
        // Same sizing as the gate prompt: a label 20 wide with size 40 and thickness 4 gives 28,
        // and the result never exceeds 80.
        return (int) Math.min(80.0,
                Math.max(Math.max(16, Math.min(160, CoreHold.size()) / 2),
                        Math.ceil(Math.max(0, labelWidth) * 0.75) + 2 * promptThickness() + 8.0)) + 1 & ~1;
    }

    private static int promptThickness() {
        return Math.max(1, Math.min(8, CoreHold.thickness()) / 2);
    }

}
