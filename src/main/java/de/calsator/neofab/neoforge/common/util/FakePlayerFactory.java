package de.calsator.neofab.neoforge.common.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Hands out the fake players of levels. */
public final class FakePlayerFactory {
    private static final Map<ServerLevel, WeakReference<FakePlayer>> MINECRAFT = new WeakHashMap<>();

    private FakePlayerFactory() {}

    /** The level's general-purpose fake player, created on first use and the same object while it is still referenced. */
    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        WeakReference<FakePlayer> ref = MINECRAFT.get(level);
        FakePlayer player = ref == null ? null : ref.get();
        if (player == null) {
            player = new FakePlayer(level, "[Minecraft]");
            MINECRAFT.put(level, new WeakReference<>(player));
        }
        return player;
    }
}
