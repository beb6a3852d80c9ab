package de.ixvenia.dtcfurniture.compat;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.fml.ModList;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional reachability to DTC Cities via its public {@code WaterSupplyService}. With b7_cities absent nothing is
 * called: every method reduces to a cheap no-op and {@link #available()} stays false. The answer may carry an opaque
 * "use" credential that the mod hands back through {@link #confirmUse} when a fixture is used.
 */
public final class CitiesWater {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SERVICE = "com.dtc.cities.water.WaterSupplyService";
    private static boolean tried;
    private static @Nullable MethodHandle answer; // String answer(ServerLevel, BlockPos)
    private static @Nullable MethodHandle act; // String act(ServerLevel, String)

    private CitiesWater() {
    }

    /** whether cities is loaded and serves the waterworks - the fixture gate */
    public static boolean available() {
        init();
        return answer != null;
    }

    /**
     * Synchronized so that concurrent first calls resolve the handles only once; failures stay
     * final because the flag is set first.
     */
    private static synchronized void init() {
        if (tried) {
            return;
        }
        tried = true;
        // Checking the mod list first keeps Class.forName from running at all when the mod is
        // absent.
        if (!ModList.get().isLoaded("b7_cities")) {
            return;
        }
        try {
            Class<?> service =
                    Class.forName(SERVICE, true, CitiesWater.class.getClassLoader());
            // The public lookup resolves only public members of public classes.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            answer = lookup.findStatic(service, "answer", MethodType.methodType(String.class,
                    net.minecraft.server.level.ServerLevel.class, BlockPos.class));
            try {
                act = lookup.findStatic(service,
                        "act", MethodType.methodType(String.class,
                                net.minecraft.server.level.ServerLevel.class, String.class));
            } catch (ReflectiveOperationException ignored) {
                act = null; // no act: answer alone still works
            }
            LOGGER.info(
                    "DTC Furniture: fixtures follow the DTC Cities waterworks and sewage plants");
        } catch (ReflectiveOperationException | LinkageError e) {
            answer = null;
            act = null;
            LOGGER.warn("DTC Furniture: DTC Cities water supply not reachable,"
                    + " fixtures stay unconnected ({})", e.toString());
        }
    }

    /** Asks the water service about a block - server thread only; empty when unavailable. */
    public static String answer(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        init();
        MethodHandle answer = CitiesWater.answer;
        // Calls from any thread but the server's own get the empty answer and never reach the
        // service.
        if (answer == null || !level.getServer().isSameThread()) {
            return "";
        }
        try {
            // A null or non-String reply also collapses to the empty answer.
            return answer.invoke(level, pos) instanceof String reply ? reply : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Reports a fixture's use to cities with the credential from {@link #answer}. Server thread only; no-op without
     * the cities API or without a credential.
     */
    public static void confirmUse(net.minecraft.server.level.ServerLevel level, String useTicket) {
        init();
        MethodHandle act = CitiesWater.act;
        // An empty ticket means answer() supplied no credential, so there is nothing to report.
        if (act == null || useTicket == null || useTicket.isEmpty()
                || !level.getServer().isSameThread()) {
            return;
        }
        try {
            // The service receives the ticket prefixed with "use|".
            act.invoke(level, "use|" + useTicket);
        } catch (Throwable ignored) {
            // best-effort
        }
    }
}
