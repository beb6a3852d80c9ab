package de.calsator.neofab.neoforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Hands out the fake players of levels. */
public final class FakePlayerFactory {
    private static final Map<ServerLevel, FakePlayer> MINECRAFT = new WeakHashMap<>();

    private FakePlayerFactory() {}

    /** The level's general-purpose fake player, created on first use and the same object afterwards. */
    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        return MINECRAFT.computeIfAbsent(level, key -> new FakePlayer(key, "[Minecraft]"));
    }
}
