package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.jspecify.annotations.Nullable;

/** Posted on the game bus every frame while the level's render state is extracted. */
public class ExtractLevelRenderStateEvent extends Event {
    private final @Nullable ClientLevel level;
    private final Camera camera;
    private final Frustum frustum;
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(@Nullable ClientLevel level, Camera camera, Frustum frustum, LevelRenderState renderState) {
        this.level = level;
        this.camera = camera;
        this.frustum = frustum;
        this.renderState = renderState;
    }

    /** The level shown, or null if there is none. */
    public @Nullable ClientLevel getLevel() {
        return level;
    }

    public Camera getCamera() {
        return camera;
    }

    public Frustum getFrustum() {
        return frustum;
    }

    /** The render state of this frame; the same object reaches {@link SubmitCustomGeometryEvent}. */
    public LevelRenderState getRenderState() {
        return renderState;
    }
}
