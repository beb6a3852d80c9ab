package de.ixvenia.dtcdecor;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModContainer;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.ixvenia.dtcdecor.furniture.ContentsPayload;
import de.ixvenia.dtcdecor.furniture.ContentsService;
import de.ixvenia.dtcdecor.furniture.FurnitureMechanism;
import de.ixvenia.dtcdecor.furniture.MovePartPayload;
import de.ixvenia.dtcdecor.furniture.TakeItemPayload;
import de.ixvenia.dtcdecor.registry.ModRegistry;
import de.ixvenia.dtcdecor.spec.BlockSpec;
import de.ixvenia.dtcdecor.spec.SpecParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

/**
 * One mod for the whole decor catalog. The catalog comes from {@code blocks.json} and is registered
 * at construction time — a catalogue entry is a JSON edit, not a code change.
 */
@Mod(DtcDecor.MOD_ID)
public final class DtcDecor {

    /** Single source of truth for the modid string. */
    public static final String MOD_ID = "b7_decor";

    /** Old id, only for the optional migration bridge (see below). */
    public static final String LEGACY_MOD_ID = "doomsday_decoration";

    /** The catalog file, read as a classpath resource. */
    static final String SPEC_RESOURCE = "/b7_decor/blocks.json";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Specs are loaded once and shared by block registration and the migration bridge. A missing
     * or unreadable catalog throws, so the mod fails to construct instead of starting with no
     * blocks.
     */
    public DtcDecor(IEventBus modEventBus, ModContainer modContainer) {
        List<BlockSpec> specs = loadSpecs();
        ModRegistry.register(modEventBus, specs);

        // network payloads: two to the server, one to the client
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("2")
                .playToServer(MovePartPayload.TYPE, MovePartPayload.CODEC, MovePartPayload::handle)
                .playToServer(TakeItemPayload.TYPE, TakeItemPayload.CODEC, TakeItemPayload::handle)
                .playToClient(ContentsPayload.TYPE, ContentsPayload.CODEC, ContentsPayload::handle));

        // furniture mechanics
        FurnitureMechanism.install();
        // container contents handling
        ContentsService.install();

        // MIGRATION BRIDGE: worlds saved with doomsday_decoration:* continue to find our blocks.
        // If the old mod is installed it still owns its ids, so no aliases are registered.
        if (ModList.get().isLoaded(LEGACY_MOD_ID)) {
            // The old mod keeps its own ids here, so aliases would collide with them.
            LOGGER.info("{} is installed, registered 0 migration aliases", LEGACY_MOD_ID);
        } else {
            // Aliases are added only when the old mod is absent. The returned count is only
            // logged.
            int aliases = ModRegistry.addLegacyAliases(specs, LEGACY_MOD_ID);
            LOGGER.info("Registered {} blocks; {} migration aliases {}:* -> {}:*",
                    specs.size(), aliases, LEGACY_MOD_ID, MOD_ID);
        }
    }

    /**
     * Every id of this mod lives in the MOD_ID namespace; e.g. id("crate") gives b7_decor:crate.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static List<BlockSpec> loadSpecs() {
        // The path starts with a slash, so it resolves from the classpath root, not from this
        // class's package.
        try (InputStream stream = DtcDecor.class.getResourceAsStream(SPEC_RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException(SPEC_RESOURCE + " is missing from the " + MOD_ID + " jar");
            }
            // Read as UTF-8 regardless of the platform default charset.
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return SpecParser.parse(reader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + SPEC_RESOURCE, e);
        }
    }
}
