package de.calsator.neofab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.context.ContextKey;

import org.jspecify.annotations.Nullable;

/**
 * Client bridge helpers: data the mods attach to the level render state of a frame. Each frame
 * has its own render state object, so nothing carries over from one frame to the next.
 */
public final class Bruecke2K {
    private static final Map<LevelRenderState, Map<ContextKey<?>, Object>> RENDER_DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private Bruecke2K() {}

    /** Stores data under the key for this frame's render state, replacing what was stored before. */
    public static <T> void renderDataSet(LevelRenderState state, ContextKey<T> key, T value) {
        RENDER_DATA.computeIfAbsent(state, s -> Collections.synchronizedMap(new HashMap<>())).put(key, value);
    }

    /** The data stored under the key for this render state, or null if none was stored. */
    @SuppressWarnings("unchecked")
    public static <T> @Nullable T renderDataGet(LevelRenderState state, ContextKey<T> key) {
        Map<ContextKey<?>, Object> data = RENDER_DATA.get(state);
        return data == null ? null : (T) data.get(key);
    }
}
