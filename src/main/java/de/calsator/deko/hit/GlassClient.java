package de.calsator.deko.hit;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Client side of decor glass: every {@code #broken} part listed in
 * {@link GlassProps#parts()} is registered once as a standalone model, and
 * while a broken block is rendered its parts are swapped for those models.
 */
public final class GlassClient {

    /** #broken part id → standalone model key */
    private static final Map<Identifier, StandaloneModelKey<BlockStateModelPart>> KEYS = new HashMap<>();

    /** part id → #broken part id */
    private static final Map<Identifier, Identifier> BROKEN = new HashMap<>();

    /**
     * Set by begin and cleared by end; brokenPart swaps parts only while this holds a state.
     */
    private static BlockState current;

    private GlassClient() {
    }

    public static void init(IEventBus modBus) {
        Bruecke.addListener(modBus, GlassClient::register, ModelEvent.RegisterStandalone.class);
    }

    private static void register(ModelEvent.RegisterStandalone event) {
        for (var entry : GlassProps.parts().entrySet()) {
            Identifier machine = Identifier.parse(entry.getKey());
            Identifier part = Identifier.parse(entry.getValue());
            BROKEN.put(machine, part);
            // Each broken part is registered as a standalone model only once, even if several part
            // ids map to it.
            if (KEYS.containsKey(part)) continue;
            var key = new StandaloneModelKey<BlockStateModelPart>(part::toString);
            KEYS.put(part, key);
            event.register(key, SimpleUnbakedStandaloneModel.simpleModelWrapper(part));
        }
    }

    /** Startet das Austauschen der #broken-Parts für den Block. */
    public static void begin(BlockState state) { current = state; }

    /**
     * After end, brokenPart returns null for every part until the next begin.
     */
    public static void end() { current = null; }

    /**
     * The {@code #broken} replacement of a part while a broken block is being
     * rendered, or {@code null} if the part stays as it is.
     */
    public static @Nullable BlockStateModelPart brokenPart(@Nullable Identifier partId) {
        // Read once into a local so the null check and the broken check see the same state.
        var state = current;
        // No part id, no block being rendered, or a state that is intact or lacks the property:
        // the part stays as it is.
        if (partId == null || state == null || !GlassProps.broken(state)) return null;
        Identifier broken = BROKEN.get(partId);
        var key = broken == null ? null : KEYS.get(broken);
        return key == null ? null : Bruecke.standaloneModel(Minecraft.getInstance().getModelManager(), key);
    }
}
