package de.calsator.deko.roller.client;

import com.mojang.logging.LogUtils;

import de.calsator.deko.roller.RollerLock;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** Client-side cache of lock authorization answers, keyed by packed pos. An answer stays fresh for ten seconds;
 *  the server is asked at most once a second. */
public final class RollerLockClientHooks {

    private static final long FRESH_MS = 10_000;
    private static final long ASK_EVERY_MS = 1_000;
    /**
     * Entries are only dropped by clear().
     */
    private static final Map<Long, Answer> ANSWERS = new HashMap<>();
    private static final Map<Long, Long> ASKED = new HashMap<>();

    private RollerLockClientHooks() {}

    /** Called client-side when a LockState reply arrives. */
    public static void state(RollerLock.LockState reply) {
        LogUtils.getLogger().info("B7LOCK client reply state={} note={} authorized={} (window open: {})",
                reply.state(), reply.note(), reply.authorized(),
                Minecraft.getInstance().gui.screen() instanceof RollerLockScreen);
        // replies with note 7 or 5 are not cached as authorization answers
        if (reply.note() != 7 && reply.note() != 5) {
            // Replies with note 7 or 5 leave any cached authorization untouched.
            ANSWERS.put(reply.pos().asLong(), new Answer(reply.authorized(), System.currentTimeMillis()));
        }
        if (Minecraft.getInstance().gui.screen() instanceof RollerLockScreen screen) {
            screen.apply(reply);
        }
    }

    /** The door's authorization for the local player: asks once a second, answer fresh for ten; null until the
     *  first ever answer lands. */
    public static @Nullable Boolean authorized(BlockPos pos) {
        long now = System.currentTimeMillis();
        long key = pos.asLong();
        Answer answer = ANSWERS.get(key);
        // A stale answer is still returned while a fresh one is requested.
        if (answer == null || now - answer.at() > FRESH_MS) {
            Long asked = ASKED.get(key);
            // Calls every frame still produce at most one request per position per second.
            if (asked == null || now - asked > ASK_EVERY_MS) {
                ASKED.put(key, now);
                // Action 0 is the plain state query, the same one the screen sends on opening.
                ClientPacketDistributor.sendToServer(new RollerLock.LockRequest(pos, 0));
            }
        }
        return answer == null ? null : answer.authorized();
    }

    /** Drops all cached answers and ask times. */
    public static void clear() {
        ANSWERS.clear();
        ASKED.clear();
    }

    private record Answer(boolean authorized, long at) {}
}
