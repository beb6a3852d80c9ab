package de.calsator.deko.bunker.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.calsator.deko.DekoDoorsClient;
import de.calsator.deko.bunker.BunkerDoorBlock;
import de.calsator.deko.bunker.GateHoldPayload;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.RegisterKeyMappingsEvent;
import de.calsator.neofab.neoforge.client.event.RenderGuiLayerEvent;
import de.calsator.neofab.neoforge.client.event.ScreenEvent;
import de.calsator.neofab.neoforge.client.gui.VanillaGuiLayers;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Client side of the gate hold input: latching, hold detection and the hold prompt
 *  around the crosshair. */
public final class GateHoldControls {
    /** The gate hold key mapping. */
    public static final KeyMapping HOLD = new KeyMapping("key.b7_furniture.gate_hold",
            InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_E, DekoDoorsClient.CATEGORY);

    // Hold input: a press on a hold-operated gate, held for 60 ticks.
    private static final GateHoldLatch<BlockPos> INPUT = new GateHoldLatch<>(60);

    // Progress at the previous tick, so the prompt can be interpolated between ticks.
    private static float previousProgress;
    /**
     * True while a hold-operated gate is under the crosshair and play is possible. It is set each
     * tick and read by the crosshair hiding and by the prompt.
     */
    private static boolean aimed;

    private GateHoldControls() {}

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(HOLD);
    }

    public static void onKey(InputEvent.Key event) {
        if (!HOLD.matches(event.getKeyEvent())) {
            return;
        }
        int action = event.getAction();
        // This runs first so that the press that claims the hold already counts as claimed when
        // the inventory check below looks.
        physicalInput(action);
        // The vanilla inventory must not open on a key shared with the hold bind: consume
        // its clicks while the hold is claimed. PRESS and REPEAT only.
        suppressConflictingInventory(action, Minecraft.getInstance().options.keyInventory.matches(event.getKeyEvent()));
    }

    /** Same for a mouse-bound mapping, handled after the click. */
    public static void onMouse(InputEvent.MouseButton.Post event) {
        KeyMapping key = HOLD;
        // Only a mouse-bound hold mapping reacts here; a keyboard-bound one goes through onKey.
        if (Bruecke.keyMappingKey(key).getType() != InputConstants.Type.MOUSE
                || Bruecke.keyMappingKey(key).getValue() != event.getButton()) {
            return;
        }
        int action = event.getAction();
        physicalInput(action);
        InputConstants.Key inventoryKey = Bruecke.keyMappingKey(Minecraft.getInstance().options.keyInventory);
        suppressConflictingInventory(action,
                inventoryKey.getType() == InputConstants.Type.MOUSE && inventoryKey.getValue() == event.getButton());
    }

    /**
     * Drains and lifts the inventory key so that the same physical input does not also open it.
     * The latch keeps its claim after a completed hold until the release, so repeats after firing
     * are still caught.
     */
    private static void suppressConflictingInventory(int action, boolean inventoryMatched) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only while our hold is claimed.
        if (action != GLFW.GLFW_RELEASE && inventoryMatched && canPlay(minecraft) && INPUT.claimed()) {
            while (minecraft.options.keyInventory.consumeClick()) {
                // drain
            }
            minecraft.options.keyInventory.setDown(false);
        }
    }

    // Key releases over an open screen go to the screen; without this, a key-bound press
    // latched behind an open screen survives the close.
    public static void onScreenKeyReleased(ScreenEvent.KeyReleased.Pre event) {
        if (HOLD.matches(event.getKeyEvent())) {
            // Marks the key as up here, because the release never reached the key mappings.
            KeyMapping.set(InputConstants.getKey(event.getKeyEvent()), false);
            physicalInput(GLFW.GLFW_RELEASE);
        }
    }

    // A mouse release for our own binding: the key is set up and the hold released.
    public static void onMouseReleasePre(InputEvent.MouseButton.Pre event) {
        if (event.getAction() == GLFW.GLFW_RELEASE
                && Bruecke.keyMappingKey(HOLD).getType() == InputConstants.Type.MOUSE
                && Bruecke.keyMappingKey(HOLD).getValue() == event.getButton()) {
            KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), false);
            physicalInput(GLFW.GLFW_RELEASE);
        }
    }

    /**
     * Only a PRESS with all preconditions met looks up a gate; a release or a repeat passes a null
     * target, and the latch ignores repeats. The payload carries the aimed block, while the latch
     * compares the door's master position.
     */
    private static void physicalInput(int action) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean match = canWork(minecraft);
        BlockPos gate = action == GLFW.GLFW_PRESS && match ? aimedGate(minecraft) : null;
        if (INPUT.input(action, match, gateIdentity(minecraft, gate)) && gate != null) {
            ClientPacketDistributor.sendToServer(new GateHoldPayload(gate, false));
        }
    }

    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // This is taken before the latch ticks, so render interpolates from last tick's value to
        // this tick's.
        previousProgress = progress();
        // The hold key's clicks are not used; drain them so they don't pile up.
        while (HOLD.consumeClick()) { }
        if (minecraft.player == null || minecraft.level == null || minecraft.getConnection() == null) {
            disconnected();
            return;
        }

        // Uses canPlay rather than canWork, so the prompt also shows while the hold mapping is
        // inactive; only canWork lets the hold progress.
        BlockPos gate = canPlay(minecraft) ? aimedGate(minecraft) : null;
        aimed = gate != null;
        // Fires once per hold, because the latch drops its target on firing. Completion is sent
        // with true; the claiming press was sent with false.
        if (INPUT.tick(canWork(minecraft), gateIdentity(minecraft, gate)) && gate != null) {
            ClientPacketDistributor.sendToServer(new GateHoldPayload(gate, true));
        }
    }

    public static void disconnected() {
        INPUT.reset();
        previousProgress = 0.0F;
        aimed = false;
    }

    private static boolean canWork(Minecraft minecraft) {
        return canPlay(minecraft)
                && Bruecke.keyMappingAktiv(HOLD)
                && !CoreHold.blocksOtherInteraction();
    }

    private static boolean canPlay(Minecraft minecraft) {
        return minecraft.player != null && minecraft.level != null && minecraft.getConnection() != null
                && minecraft.player.isAlive() && !minecraft.player.isSpectator()
                && minecraft.gui.screen() == null && minecraft.isWindowActive();
    }

    /**
     * Reduces any block of a hold-operated door to its master position, so moving the crosshair
     * within one door is not a target change. Returns null for anything else.
     */
    private static @Nullable BlockPos gateIdentity(Minecraft minecraft, @Nullable BlockPos gate) {
        if (gate == null || minecraft.level == null) {
            return null;
        }
        BlockState state = minecraft.level.getBlockState(gate);
        return state.getBlock() instanceof BunkerDoorBlock door && door.kind().holdToOperate()
                ? door.masterPos(gate, state).immutable() : null;
    }

    private static float progress() {
        return INPUT.progress();
    }

    /** The hold-operated bunker door block the crosshair rests on right now, or null. */
    static @Nullable BlockPos aimedGate(Minecraft minecraft) {
        if (CoreHold.blocksOtherInteraction()) {
            return null;
        }
        if (minecraft.level != null
                && minecraft.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            return minecraft.level.getBlockState(hit.getBlockPos()).getBlock() instanceof BunkerDoorBlock door
                    && door.kind().holdToOperate() ? hit.getBlockPos() : null;
        }
        return null;
    }

    /** Hides the vanilla crosshair while the gate prompt is drawn over it. */
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (aimed && !CoreHold.isAimed() && event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            // The clearance must cover the actual ring, which grows with the key label.
            Minecraft minecraft = Minecraft.getInstance();
            if (!minecraft.gui.hud.isHidden() && minecraft.gui.screen() == null) {
                int diameter = promptSize(HOLD.getTranslatedKeyMessage());
                // The crosshair is hidden only when it lies within the ring plus 5: a diameter of
                // 28 gives 19.
                int safe = diameter / 2 + 5;
                if (Math.abs(CoreHold.offsetX()) <= safe && Math.abs(CoreHold.offsetY()) <= safe) {
                    event.setCanceled(true);
                }
            }
        }
    }

    public static void render(GuiGraphicsExtractor guiGraphics, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!aimed || CoreHold.isAimed() || minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null) {
            return;
        }
        int centerX = guiGraphics.guiWidth() / 2 + CoreHold.offsetX();
        int centerY = guiGraphics.guiHeight() / 2 + CoreHold.offsetY();
        Component icon = HOLD.getTranslatedKeyMessage();
        // Blends last tick's progress with the current one by partialTick, so the ring moves
        // smoothly between ticks.
        CoreHold.draw(guiGraphics, centerX, centerY, Mth.lerp(partialTick, previousProgress, progress()), icon,
                promptSize(icon), promptThickness());
    }

    // Diameter from the label width, clamped and rounded up to an even size.
    private static int promptSize(Component icon) {
        int width = Minecraft.getInstance().font.width(icon);
        // Precedence is ((int) min + 1) & ~1, so an odd size goes up by one and an even size
        // stays. Example: size 40, thickness 4 (prompt thickness 2), label 20 wide gives a floor
        // of max(16, 20) = 20 and a label term of 15 + 4 + 8 = 27, so the result is 28. The cap of
        // 80 stays 80.
        return (int) Math.min(80.0,
                Math.max(Math.max(16, Math.min(160, CoreHold.size()) / 2),
                        Math.ceil(Math.max(0, width) * 0.75) + 2 * promptThickness() + 8.0)) + 1 & ~1;
    }

    private static int promptThickness() {
        // Half the configured thickness, kept within 1 to 4.
        return Math.max(1, Math.min(8, CoreHold.thickness()) / 2);
    }
}
