/*
 * Shows a door's lock state and sends lock requests to the server. init builds the seal and
 * release buttons, disables both until a reply arrives, asks for the state with action 0, then
 * lets B7TuerSchlossClient adjust the title. Replies come in through apply, which stores them,
 * refreshes the buttons and hands the message to B7TuerSchlossClient.nachApply.
 * B7TuerSchlossClient reads the fields pos, state, authorized and seal and calls send and
 * refreshButtons by reflection, swallowing every error, so renaming or retyping any of these
 * silently drops its changes.
 */
package de.calsator.deko.roller.client;

import com.mojang.logging.LogUtils;

import de.calsator.deko.bunker.client.RollerLockControls;
import de.calsator.deko.roller.RollerLock;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Lock screen for roller doors: shows the lock state and offers seal and release.
 */
public final class RollerLockScreen extends Screen {

    /**
     * Panel size in GUI pixels; the buttons, text rows and frame are placed relative to the panel
     * centred in the screen.
     */
    private static final int W = 216, H = 100;

    private final BlockPos pos;
    private final boolean garageHint;      // type hint until the first state reply arrives
    /**
     * state is -1 until the first reply, then 0 free, 1 bolted or 2 sealed; note 0 means no note.
     */
    private int state = -1, note;
    private boolean authorized;
    private boolean garage;
    private Button seal, release;
    private boolean armed;                  // the opening keypress is spent

    /**
     * nachInit may later replace this title with the block's own name for non-roller doors.
     */
    public RollerLockScreen(BlockPos pos, boolean garage) {
        super(Component.translatable(garage ? "gui.b7_furniture.lock.title.garage" : "gui.b7_furniture.lock.title.roller"));
        this.pos = pos;
        this.garageHint = garage;
        this.garage = garage;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // With a screen 480 wide, x = (480 - 216) / 2 = 132, so the panel spans 132 to 348.
        int x = (width - W) / 2, y = (height - H) / 2;
        // Each button is W / 2 - 10 = 98 wide: seal runs from x + 8 to x + 106, release from x +
        // 110 to x + 208.
        seal = addRenderableWidget(Button.builder(Component.translatable("gui.b7_furniture.lock.seal"),
                                      b -> send(1)).bounds(x + 8, y + 56, W / 2 - 10, 20).build());
        release = addRenderableWidget(Button.builder(Component.translatable("gui.b7_furniture.lock.release"),
                                      b -> send(2)).bounds(x + W - W / 2 + 2, y + 56, W / 2 - 10, 20).build());
        // With state still -1, both buttons start inactive.
        refreshButtons();
        send(0);   // ask for the current state
        B7TuerSchlossClient.nachInit(this);
    }

    /**
     * vorSenden turns action 1 on a sealed door into a nested send of action 3 or 4; that call
     * passes straight through because its action is not 1.
     */
    private void send(int action) {
        if (B7TuerSchlossClient.vorSenden(this, action)) {
            return;
        }
        LogUtils.getLogger().info("B7LOCK client request action={} pos={}", action, pos.toShortString());
        ClientPacketDistributor.sendToServer(new RollerLock.LockRequest(pos, action));
    }

    /** The loot-search key closes the screen once the key press that opened it has been released. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        KeyMapping lookAt = RollerLockControls.eKey();
        // Without armed, the press that opened the screen would close it again at once.
        if (armed && lookAt != null && lookAt.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        KeyMapping lookAt = RollerLockControls.eKey();
        if (lookAt != null && lookAt.matches(event)) {
            armed = true;
        }
        return super.keyReleased(event);
    }

    @Override
    public void tick() {
        super.tick();
        // Covers the case where the release event never reached this screen.
        if (!armed) {
            KeyMapping lookAt = RollerLockControls.eKey();
            if (lookAt == null || !lookAt.isDown()) {
                armed = true;   // opened without the keybind, or it was already released
            }
        }
    }

    public void apply(RollerLock.LockState msg) {
        // A reply about another door (an ownership query still on its way) is not this window's.
        if (!msg.pos().equals(pos)) return;
        state = msg.state();
        authorized = msg.authorized();
        note = msg.note();
        // A true hint from the constructor is never overridden by a reply.
        garage = msg.garage() || garageHint;
        refreshButtons();
        // nachApply removes bit 8 from state, records it and calls refreshButtons again.
        B7TuerSchlossClient.nachApply(this, msg);
    }

    /**
     * Runs from init and apply; nachKnoepfe then may re-enable the seal button as a redstone
     * switch on a sealed door.
     */
    private void refreshButtons() {
        if (seal != null) {
            // already sealed or no state yet: sealing is pointless; also requires authorization
            seal.active = state >= 0 && state != 2 && authorized;
        }
        if (release != null) {
            // free: nothing to release
            release.active = state >= 0 && state != 0 && authorized;
        }
        B7TuerSchlossClient.nachKnoepfe(this);
    }

    /** Presses the seal (1) or release (2) button if it is active. */
    public boolean press(int action) {
        // Any action other than 1 or 2 finds no button and returns false.
        Button button = action == 1 ? seal : action == 2 ? release : null;
        if (button == null || !button.active) {
            return false;
        }
        // Goes through send so that the sealed-door redirect applies here as well.
        send(action);
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float partTicks) {
        int x = (width - W) / 2, y = (height - H) / 2;
        graphics.fill(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF0B0D10);       // outer rim
        graphics.fill(x, y, x + W, y + H, 0xF0262B31);                        // panel
        graphics.fill(x, y, x + W, y + 5, 0xFF111111);                        // header
        // Stripes are 6 pixels wide every 12; Math.min clips the last one at the panel's right
        // edge.
        for (int xx = x; xx < x + W; xx += 12) {
            graphics.fill(xx, y, Math.min(xx + 6, x + W), y + 5, 0xFFE8B923); // hazard stripes
        }
        graphics.fill(x, y + 5, x + W, y + 6, 0xFF0B0D10);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float partTicks) {
        super.extractRenderState(graphics, mx, my, partTicks);
        int x = (width - W) / 2, y = (height - H) / 2;
        graphics.centeredText(font, title, width / 2, y + 12, 0xFFFFFFFF);
        Component stateText;
        int color;
        switch (state) {
            case 0 -> { stateText = Component.translatable("gui.b7_furniture.lock.state.free"); color = 0xFF7DE08A; }
            case 1 -> { stateText = Component.translatable("gui.b7_furniture.lock.state.bolted"); color = 0xFFFFC04D; }
            case 2 -> { stateText = Component.translatable("gui.b7_furniture.lock.state.sealed"); color = 0xFFFF6B5E; }
            default -> { stateText = Component.translatable("gui.b7_furniture.lock.state.unknown"); color = 0xFFB0B0B0; }
        }
        graphics.centeredText(font, stateText, width / 2, y + 28, color);
        // A server note wins; otherwise a known state without authorization shows note 8. For
        // example, state 1 with note 0 and authorized false gives 8, and state -1 gives no note.
        int noteKey = note != 0 ? note : (state >= 0 && !authorized ? 8 : 0);
        if (noteKey != 0) {
            graphics.centeredText(font, Component.translatable("gui.b7_furniture.lock.note." + noteKey),
                    width / 2, y + 41, 0xFFD8D8D8);
        }
        // key hint along the bottom edge, inside the frame
        KeyMapping lookAt = RollerLockControls.eKey();
        if (lookAt != null) {
            graphics.centeredText(font, Component.translatable("gui.b7_furniture.lock.hint",
                    Component.keybind(lookAt.getName())), width / 2, y + H - 16, 0xFF8C949C);
        }
    }
}
