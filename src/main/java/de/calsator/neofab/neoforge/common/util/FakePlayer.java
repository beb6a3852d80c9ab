package de.calsator.neofab.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A server player that no client controls: mods act through it. It is not in the level's player
 * list and has no connection, so nothing is sent to it.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.getServer(), level, name);
    }
}
