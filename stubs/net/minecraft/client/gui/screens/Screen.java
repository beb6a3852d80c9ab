package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's screen: widgets with one focused. Escape closes it, tab moves the
 * focus, other keys and typed characters go to the focused widget, clicks to the widget under
 * the pointer.
 */
public abstract class Screen {
    protected final Component title;
    protected @Nullable Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private @Nullable GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for the given size; called when it opens. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public @Nullable GuiEventListener getFocused() {
        return focused;
    }

    /** Draws the screen's background, before its widgets. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes the screen here; Minecraft's closes it only when shouldCloseOnEsc
        // returns true.
        if (event.key() == KeyEvent.KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // Tab here always moves forward in the order the widgets were added, even with shift held;
        // Minecraft's screen moves back on shift+tab and also moves the focus with the arrow keys.
        if (event.key() == KeyEvent.KEY_TAB && !children.isEmpty()) {
            setFocused(children.get((children.indexOf(focused) + 1) % children.size()));
            return true;
        }
        return false;
    }

    /** A key was released while the screen is open. */
    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    /** One client tick while the screen is open. */
    public void tick() {
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    /** Closes the screen. */
    public void onClose() {
        if (minecraft != null) minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
