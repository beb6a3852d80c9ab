package de.calsator.deko.hit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Reflective bridge to Block 7 Core's {@code BlockHitApi}: a proxy listener is registered for
 * {@code BlockHitApi$Listener} and routes reported block hits of the accepted kinds to
 * {@link HitRouter}. Explosions are only accepted on blocks that carry glass. Without the Core
 * API the vanilla events take over.
 */
final class CoreHits {
    private static final String LISTENER_BRIDGE = "de.ixvenia.dtccore.api.BlockHitApi$Listener";

    /**
     * Kinds are matched by enum constant name, so the Core's enum class never has to be linked
     * here.
     */
    private static final Set<String> KINDS =
        Set.of("MINING", "MELEE", "PROJECTILE", "SHOTGUN", "ARMOR_PIERCING");

    private static Method isDenied;

    private static Object damageOp;

    /**
     * Set before the lookup in denied(), so a failed lookup is never repeated and the check stays
     * off.
     */
    private static boolean protectionLooked;

    private CoreHits() {
    }

    /**
     * Registers the proxy listener at the Core's hit API; {@code false} if the API is missing
     * or the registration fails.
     */
    static boolean register() {
        try {
            final Class<?> hookClass = Class.forName("de.ixvenia.dtccore.api.BlockHitApi");
            final Class<?> listenerClass = Class.forName(LISTENER_BRIDGE);
            final Method register = hookClass.getMethod("register", listenerClass);
            // A dynamic proxy implements the listener interface, so this class loads without the
            // Core being present.
            final Object listener = Proxy.newProxyInstance(
                CoreHits.class.getClassLoader(),
                new Class<?>[]{listenerClass},
                new Handler()
            );
            register.invoke(null, listener);
            return true;
        } catch (final ClassNotFoundException | NoSuchMethodException exception) {
            // A missing Core API is the normal case and returns quietly. Only other failures are
            // logged.
            return false;
        } catch (final ReflectiveOperationException | LinkageError | RuntimeException exception) {
            DekoHits.LOGGER.warn(
                "B7_DEKO: Block 7 Core hit hook could not be installed ({}); using vanilla events",
                exception.toString()
            );
            return false;
        }
    }

    private static final class Handler implements InvocationHandler {
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) {
            // The proxy routes the Object methods through here as well, so they need answers. Any
            // other method answers false.
            return switch (method.getName()) {
                // A null argument array, or fewer than six arguments, counts as not handled.
                case "onHit" -> args != null && args.length >= 6
                    ? CoreHits.onHit(
                        (ServerLevel) args[0],
                        (BlockPos) args[1],
                        (BlockState) args[2],
                        (Enum<?>) args[3],
                        (ServerPlayer) args[4],
                        (Entity) args[5]
                    )
                    : false;
                case "hashCode" -> System.identityHashCode(proxy);
                // Equality is identity with the proxy. With no argument array it compares against
                // null.
                case "equals" -> proxy == (args == null ? null : args[0]);
                case "toString" -> "B7DekoHitListener";
                default -> false;
            };
        }
    }

    /** @return whether the Decorations took over explicitly */
    private static boolean onHit(
        final ServerLevel level,
        final BlockPos pos,
        final BlockState state,
        final Enum<?> kind,
        @Nullable final ServerPlayer player,
        @Nullable final Entity directAttacker
    ) {
        if (kind == null || !HitRouter.isReactive(state)) {
            return false;
        }
        // explosions only count where there is glass to break
        final boolean drizzle = "EXPLOSION".equals(kind.name());
        // An EXPLOSION on a block without glass, or any kind not in KINDS, is not taken over.
        if (!KINDS.contains(kind.name()) && !(drizzle && GlassBreak.hasGlass(state))) {
            return false;
        }
        // Without a direct attacker the player stands in, both for the protection check and for
        // the look direction. If both are null, the direction is null.
        final Entity effectiveDirectAttacker = directAttacker != null ? directAttacker : player;
        // In a protected area the hit is reported as not taken over.
        if (denied(level, pos, effectiveDirectAttacker)) {
            return false;
        }
        return HitRouter.hit(
            level, pos, state, player,
            effectiveDirectAttacker == null ? null : effectiveDirectAttacker.getLookAngle(),
            drizzle
        );
    }

    /** Asks the Core's area protection, looked up once, whether damage is denied here. */
    private static boolean denied(
        final ServerLevel level,
        final BlockPos pos,
        @Nullable final Entity directAttacker
    ) {
        // The reflective lookup runs on the first call only.
        if (!protectionLooked) {
            protectionLooked = true;
            try {
                final Class<?> api = Class.forName("de.ixvenia.dtccore.api.AreaProtectionApi");
                final Class<?> opClass = Class.forName("de.ixvenia.dtccore.api.AreaProtectionApi$Operation");
                isDenied = api.getMethod("isDenied",
                    ServerLevel.class, BlockPos.class, opClass, Entity.class);
                // enum constant read as a static field
                damageOp = opClass.getField("DAMAGE").get(null);
            } catch (final ReflectiveOperationException | LinkageError exception) {
                isDenied = null;
            }
        }
        if (isDenied == null) {
            return false;
        }
        try {
            return (boolean) isDenied.invoke(null, level, pos, damageOp, directAttacker);
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            // One failed call turns the check off for the rest of the run, so later hits are never
            // denied.
            isDenied = null;
            return false;
        }
    }
}
