/*
 * Runs a one-time integration check inside a live server. register hooks two listeners. The
 * server-started listener runs the setup checks in a fixed order and then sets tick to 0. From
 * then on, the post-tick listener counts ticks and checks delayed effects at ticks 5, 20, 40 and
 * 60. The checks share static state: FAIL and INFO collect messages for the report, and the
 * position fields carry blocks placed during setup into the tick checks. At tick 60, or when a
 * tick check throws, finish turns the collected messages into the report.
 */
package de.ixvenia.dtcfurniture.test;

import com.mojang.brigadier.StringReader;
import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.capabilities.Capabilities;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.common.util.FakePlayerFactory;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.calsator.neofab.neoforge.event.server.ServerStartedEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.transfer.fluid.FluidResource;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.api.power.PowerNode;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.block.TrampolineShape;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.GeneratorBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.Catalog;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.contents.ContentsLayout;
import de.ixvenia.dtcfurniture.motion.OpeningGeometry;
import de.ixvenia.dtcfurniture.motion.VanillaOpenings;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.fixes.BlockStateData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Checks the registry, the legacy aliases, placement, shapes, the power
 * network, water and motion in a running server. Active only when the server
 * runs with {@code b7_furniture.selftest}; writes {@code dtc_selftest.txt}
 * and {@code dtc_states.json} and shuts the server down.
 */
public final class SelfTest {

	private static final Logger LOG = LogUtils.getLogger();

	/**
	 * Failure messages in the order they were recorded. Whether this list is empty decides between
	 * PASSED and FAILED in the report, and its size is the failure count printed there. Nothing in
	 * this class clears it or INFO.
	 */
	private static final List<String> FAIL = new ArrayList<>();
	/**
	 * Informational lines, such as counts and observed values, that the report prints before the
	 * failures.
	 */
	private static final List<String> INFO = new ArrayList<>();

	/**
	 * Tick counter. -1 means idle, so serverTick returns at once. started sets it to 0 after
	 * setup, serverTick raises it by one per server tick, and finish puts it back to -1.
	 */
	private static int tick = -1;

	/**
	 * Base of the test area, inside chunk 0,0, which started keeps force-loaded. Most test
	 * positions are offsets from it, spread along y so that the groups stay apart.
	 */
	private static final BlockPos ORIGIN = new BlockPos(0, 120, 0);
	/**
	 * Positions handed from setup to the tick checks. gen, lamp, tfm and lamp2 come from
	 * setupPower, drawer from motionStart and pushDoor from vanillaOpenings. Each stays null when
	 * its step returned early or was never reached, and the tick checks skip null ones.
	 */
	private static @Nullable BlockPos gen, lamp, tfm, lamp2, drawer, pushDoor;

	private SelfTest() {
	}

	/**
	 * Boolean.getBoolean is true only when the JVM system property is set to "true", ignoring
	 * case. A missing or other value gives false.
	 */
	public static boolean enabled() {
		return Boolean.getBoolean("b7_furniture.selftest");
	}

	/**
	 * Both listeners go on the NeoForge bus through Bruecke. The tick listener stays inert until
	 * started has set tick to 0.
	 */
	public static void register() {
		Bruecke.addListener(NeoForge.EVENT_BUS, SelfTest::started, ServerStartedEvent.class);
		Bruecke.addListener(NeoForge.EVENT_BUS, SelfTest::serverTick, ServerTickEvent.Post.class);
	}

	/**
	 * Records a failure and logs it at error level right away, so failures also show in the log if
	 * the run never reaches finish.
	 */
	private static void fail(String msg) {
		FAIL.add(msg);
		LOG.error("[selftest] FAIL {}", msg);
	}

	/**
	 * Runs once when the server has started. The order matters: setupPower and motionStart leave
	 * blocks whose effects serverTick checks later, and vanillaOpenings leaves the half-open door
	 * that the walker must push.
	 */
	private static void started(ServerStartedEvent event) {
		MinecraftServer server = event.getServer();
		ServerLevel level = server.overworld();
		// Forces chunk 0,0 to stay loaded, so blocks around ORIGIN keep existing and ticking until
		// the tick checks run.
		level.setChunkForced(0, 0, true);
		// One exception ends the remaining setup steps at once. It becomes a single failure, and
		// the steps already run keep their results.
		try {
			registry();
			shapes();
			aliases(level);
			legacyPresence();
			legacyItemData(level);
			legacyPalettes(server);
			placeAll(level);
			trampolines(level);
			refurbishedSemantics(level);
			clearance(level);
			vanillaOpenings(level);
			setupPower(level);
			water(level);
			mains(level);
			motionStart(level);
			contents(level);
		} catch (RuntimeException e) {
			fail("exception in setup: " + e);
			LOG.error("[selftest]", e);
		}
		// Set after the try, so ticking starts and finish is eventually reached even when setup
		// threw.
		tick = 0;
	}

	/**
	 * For every catalog spec, checks three things. The registered block key must equal the mod id
	 * built from the spec id. Specs with an item must have a BlockItem under that id that points
	 * back to the same block. Specs with a block entity type must have that type accept the
	 * block's default state. items counts only items that passed.
	 */
	private static void registry() {
		Catalog cat = Catalog.get();
		int items = 0;
		for (BlockSpec s : cat.blocks) {
			// Map.get gives null for an id without an entry, and the chained get then throws.
			// started catches that as a setup exception.
			Block block = ModRegistry.BLOCK_MAP.get(s.id).get();
			Identifier key = BuiltInRegistries.BLOCK.getKey(block);
			if (!key.equals(DtcFurniture.id(s.id)))
				fail("block key " + s.id + " -> " + key);
			if (s.hasItem) {
				// The pattern match accepts only a BlockItem. Any other item, or a BlockItem for a
				// different block, counts as a failure.
				if (BuiltInRegistries.ITEM.getValue(DtcFurniture.id(s.id)) instanceof BlockItem bi
						&& bi.getBlock() == block)
					items++;
				else
					fail("item " + s.id);
			}
			// isValid on the default state tells whether this block entity type may live in this
			// block.
			if (s.be != null && !ModRegistry.type(s.be).isValid(block.defaultBlockState()))
				fail("be type " + s.be + " does not accept " + s.id);
		}
		INFO.add("blocks=" + cat.blocks.size() + " items=" + items);
	}

	/**
	 * Every state must yield its shapes and light emission without error.
	 */
	private static void shapes() {
		// Counts only states whose shape, collision shape and light emission all worked without
		// throwing.
		int states = 0;
		for (BlockSpec s : Catalog.get().blocks) {
			Block block = ModRegistry.BLOCK_MAP.get(s.id).get();
			for (BlockState state : block.getStateDefinition().getPossibleStates()) {
				try {
					// EmptyBlockGetter at BlockPos.ZERO computes the shapes with no neighbours, so
					// only the state itself can make them throw.
					state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
					state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
					state.getLightEmission();
					states++;
				} catch (RuntimeException e) {
					fail("shape " + state + ": " + e);
					// Stops at the first failing state of a block, so a broken block gives one
					// failure line and the loop moves on to the next block.
					break;
				}
			}
		}
		INFO.add("states=" + states);
	}

	/**
	 * The alias table is the contract with existing worlds: every legacy id
	 * must resolve to the block and item it maps to, and a saved blockstate
	 * must decode into the new block with its facing intact.
	 */
	private static void aliases(ServerLevel level) {
		Catalog cat = Catalog.get();
		// While that mod is loaded, its ids belong to its own registrations and are not aliases.
		// The check is skipped and only noted in INFO.
		if (ModList.get().isLoaded("refurbished_furniture")) {
			INFO.add("aliases skipped: refurbished_furniture is loaded");
			return;
		}
		int checked = 0;
		for (Map.Entry<String, String> entry : cat.aliases.entrySet()) {
			Identifier from = Identifier.parse(entry.getKey());
			Identifier to = Identifier.parse(entry.getValue());
			if (from.getNamespace().equals("energizedfurniture")
					&& ModList.get().isLoaded("energizedfurniture"))
				continue; // the original namespace stays registered in that case
			// A catalog spec is looked up only when the alias target is in the b7_furniture
			// namespace. Other targets get no spec, and only the item check below applies to them.
			BlockSpec spec = to.getNamespace().equals("b7_furniture") ? cat.byId.get(to.getPath()) : null;
			if (spec != null) {
				Block block = ModRegistry.BLOCK_MAP.get(spec.id).get();
				if (BuiltInRegistries.BLOCK.getValue(from) != block)
					fail("block alias " + from);
				// Builds the NBT form a saved palette entry has: Name holds the legacy id and
				// Properties holds the state values. Facing east is added only when the block has
				// a horizontal facing, so the decoded state must keep EAST.
				CompoundTag stateTag = new CompoundTag();
				stateTag.putString("Name", from.toString());
				CompoundTag props = new CompoundTag();
				if (block.defaultBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING))
					props.putString("facing", "east");
				stateTag.put("Properties", props);
				// A failed decode gives an empty result and so null here, which counts as a
				// palette codec failure.
				BlockState parsed = BlockState.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, stateTag)
						.result().orElse(null);
				if (parsed == null || !parsed.is(block))
					fail("palette codec " + from);
				else if (parsed.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
						&& parsed.getValue(BlockStateProperties.HORIZONTAL_FACING) != Direction.EAST)
					fail("palette facing " + from);
				// Structure palettes load through the same id lookup
				if (!NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), stateTag).is(block))
					fail("structure palette " + from);
			}
			// Items are checked when the target is not a catalog block, or when the catalog block
			// has an item. For a non-catalog target the expected item is the one registered under
			// the target id, and AIR there means the target has no item at all.
			boolean blockItem = spec == null || spec.hasItem;
			if (blockItem) {
				Item item = spec != null ? ModRegistry.ITEM_MAP.get(spec.id).get()
						: BuiltInRegistries.ITEM.getValue(to);
				if (item == Items.AIR || BuiltInRegistries.ITEM.getValue(from) != item)
					fail("item alias " + from + " -> " + to);
			}
			checked++;
		}
		// For block entity aliases, looking up the legacy type id must give the very same object
		// as looking up the target type id.
		for (Map.Entry<String, String> entry : cat.blockEntityAliases.entrySet()) {
			Identifier from = Identifier.parse(entry.getKey());
			if (from.getNamespace().equals("energizedfurniture")
					&& ModList.get().isLoaded("energizedfurniture"))
				continue;
			if (BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(from)
					!= BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse(entry.getValue())))
				fail("be alias " + from);
		}
		// checked counts the alias entries the loop handled, and skipped entries are not in it.
		// be_aliases is the size of the whole table, skipped entries included.
		INFO.add("aliases checked=" + checked + " be_aliases=" + cat.blockEntityAliases.size());
	}

	/**
	 * Every legacy id in the alias tables — blocks, items and block entity
	 * types — must answer containsKey as truthfully as a real registration
	 * would.
	 */
	private static void legacyPresence() {
		// Returns without an INFO line when the legacy namespace is a mod of its own in this run.
		if (ModList.get().isLoaded("refurbished_furniture"))
			return;
		Catalog cat = Catalog.get();
		int checked = 0;
		for (Map.Entry<String, String> entry : cat.aliases.entrySet()) {
			Identifier from = Identifier.parse(entry.getKey());
			Identifier to = Identifier.parse(entry.getValue());
			if (from.getNamespace().equals("energizedfurniture")
					&& ModList.get().isLoaded("energizedfurniture"))
				continue; // the original namespace is loaded itself then
			BlockSpec spec = to.getNamespace().equals("b7_furniture") ? cat.byId.get(to.getPath()) : null;
			if (spec != null) {
				// containsKey is checked both by Identifier and by ResourceKey, because the
				// registry answers these through separate overloads.
				if (!BuiltInRegistries.BLOCK.containsKey(from))
					fail("legacy containsKey block " + from);
				if (!BuiltInRegistries.BLOCK.containsKey(net.minecraft.resources.ResourceKey.create(Registries.BLOCK, from)))
					fail("legacy containsKey block key " + from);
				// The answer is not a dead end: looking up gives the block
				if (BuiltInRegistries.BLOCK.getValue(from) != ModRegistry.BLOCK_MAP.get(spec.id).get())
					fail("legacy lookup after containsKey " + from);
			}
			// Same rule as in aliases: items are checked unless the target is a catalog block
			// without an item.
			if (spec == null || spec.hasItem) {
				if (!BuiltInRegistries.ITEM.containsKey(from))
					fail("legacy containsKey item " + from);
			}
			checked++;
		}
		for (String entry : cat.blockEntityAliases.keySet()) {
			Identifier from = Identifier.parse(entry);
			if (from.getNamespace().equals("energizedfurniture")
					&& ModList.get().isLoaded("energizedfurniture"))
				continue;
			if (!BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(from))
				fail("legacy containsKey be " + from);
		}
		// An id that is in no table must stay unknown — the aliases must not
		// make the plain fallback say yes to everything in that namespace
		Identifier unknown = Identifier.fromNamespaceAndPath("refurbished_furniture", "dtcf_selftest_not_a_block");
		// An id in the legacy namespace that no alias table lists must be absent from the
		// registry, and looking it up must fall back to AIR.
		if (BuiltInRegistries.BLOCK.containsKey(unknown)
				|| BuiltInRegistries.BLOCK.getValue(unknown) != Blocks.AIR)
			fail("unaliased legacy id must stay unknown");
		// Control check on vanilla ids: stone must still be present and a made-up id absent, which
		// shows containsKey still behaves normally outside the alias tables.
		if (!BuiltInRegistries.BLOCK.containsKey(Identifier.withDefaultNamespace("stone"))
				|| BuiltInRegistries.BLOCK.containsKey(Identifier.withDefaultNamespace("dtcf_no_block")))
			fail("vanilla containsKey changed");
		// The mod's own metadata must list both replaced mods
		Object replaces = ModList.get().getModContainerById("b7_furniture")
				.map(mc -> mc.getModInfo().getModProperties().get("replaces"))
				.orElse(null);
		// The replaces property must be a Collection holding both legacy mod ids. Any other shape,
		// null included, counts as a failure and is printed as it was found.
		if (!(replaces instanceof java.util.Collection<?> list)
				|| !list.contains("refurbished_furniture") || !list.contains("energizedfurniture"))
			fail("mods.toml replaces = " + replaces);
		INFO.add("legacy containsKey=" + checked + " replaces=" + replaces);
	}

	/**
	 * Item data written by the replaced mod must load and survive a re-save.
	 */
	private static void legacyItemData(ServerLevel level) {
		if (ModList.get().isLoaded("refurbished_furniture"))
			return;
		// Uses a serialization context built from the level's registries, so registry-backed parts
		// of the item tag, such as the item id and component types, can be resolved.
		var ops = level.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
		// Each pair is a legacy item id and the legacy data component id that item carried.
		for (String[] c : new String[][] {
				{"refurbished_furniture:door_mat", "refurbished_furniture:palette_image"},
				{"refurbished_furniture:package", "refurbished_furniture:package_info"},
		}) {
			// Builds an item stack in the component tag format: id, count 1, and a components map
			// holding one legacy component. Its payload is width 2 and note "kept".
			CompoundTag stack = new CompoundTag();
			stack.putString("id", c[0]);
			stack.putInt("count", 1);
			CompoundTag data = new CompoundTag();
			data.putInt("width", 2);
			data.putString("note", "kept");
			CompoundTag components = new CompoundTag();
			components.put(c[1], data);
			stack.put("components", components);
			ItemStack loaded = ItemStack.CODEC.parse(ops, stack).result().orElse(null);
			// Picks the registered component type that is expected to hold the legacy data after
			// loading, depending on which component was written.
			var kept = c[1].endsWith("palette_image")
					? ModRegistry.LEGACY_PALETTE_IMAGE.get() : ModRegistry.LEGACY_PACKAGE_INFO.get();
			// Loading may fail, give an empty stack, or drop the component. Each of these is a
			// failure, and the round trip is then skipped for this pair.
			if (loaded == null || loaded.isEmpty() || !loaded.has(kept)) {
				fail("legacy item data " + c[0] + " -> " + loaded);
				continue;
			}
			// Re-encodes the loaded stack. The text "kept" must appear in the result, which shows
			// the legacy payload survived a save and not only a load.
			Tag again = ItemStack.CODEC.encodeStart(ops, loaded).result().orElse(null);
			if (!(again instanceof CompoundTag tag) || !tag.toString().contains("kept"))
				fail("legacy item data round trip " + c[0] + ": " + again);
		}
		INFO.add("legacy item data kept");
	}

	/**
	 * Every palette state listed in dtc_legacy_states.txt must still parse
	 * into a migrated block. The list is optional; without it the check is
	 * skipped.
	 */
	private static void legacyPalettes(MinecraftServer server) {
		// The file sits in the server directory. Each line is either a bare block id or an id
		// followed by a bracketed property list; blank lines and lines starting with # are
		// ignored.
		Path list = server.getServerDirectory().resolve("dtc_legacy_states.txt");
		if (!Files.isRegularFile(list))
			return;
		if (ModList.get().isLoaded("refurbished_furniture"))
			return; // the namespace is still its own in this run
		int parsed = 0, failed = 0;
		try {
			for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				try {
					// The position of the first bracket splits the id from the properties. -1
					// means the line is a bare id.
					int bracket = line.indexOf('[');
					// A bare id may be an old name and is upgraded first
					Identifier id = Identifier.parse(
							bracket < 0 ? BlockStateData.upgradeBlock(line) : line.substring(0, bracket));
					// Checked before getValue, because an unknown id would quietly give the
					// registry default, not an error.
					if (!BuiltInRegistries.BLOCK.containsKey(id))
						throw new IllegalStateException("absent");
					Block block = BuiltInRegistries.BLOCK.getValue(id);
					// The block found must be registered under b7_furniture, so a legacy id that
					// resolves to another mod's block fails here.
					if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("b7_furniture"))
						throw new IllegalStateException("not migrated: " + block);
					if (bracket >= 0) {
						// The parser takes the reader: the parsed state ends
						// where the properties end, so a string with garbage
						// behind the bracket has to be rejected by the caller.
						StringReader reader = new StringReader(line);
						BlockState state = net.minecraft.commands.arguments.blocks.BlockStateParser
								.parseForBlock(BuiltInRegistries.BLOCK, reader, false)
								.blockState();
						// The parser stops where the properties end. Characters left in the
						// reader, such as "x[a=b]junk", or a parsed block other than the one
						// looked up, reject the line.
						if (reader.canRead() || state.getBlock() != block)
							throw new IllegalStateException("trailing data or other block");
					}
					parsed++;
				} catch (Exception e) {
					// Only the first 20 bad lines each become their own failure, while all of them
					// are counted. With 25 bad lines, for example, the report gets 20 line
					// failures plus one summary saying 25.
					if (++failed <= 20)
						fail("legacy palette state " + line + ": " + e.getMessage());
				}
			}
		} catch (IOException e) {
			fail("legacy palette file: " + e);
		}
		// The summary failure appears only when more than 20 lines failed, so the total is not
		// lost.
		if (failed > 20)
			fail("legacy palette states: " + failed + " failures in total");
		INFO.add("legacy palette states ok=" + parsed);
	}

	/**
	 * Turning every shape four times and mirroring it twice must give it
	 * back, and three or four trampolines side by side must join into the
	 * expected shapes.
	 */
	private static void trampolines(ServerLevel level) {
		// Prefers the spec with id blue_trampoline and otherwise takes the first spec of kind
		// trampoline.
		BlockSpec spec = first("trampoline", "blue_trampoline");
		if (spec == null) {
			fail("no trampoline");
			return;
		}
		// For every shape, four clockwise quarter turns and two front-back mirrors must each give
		// the starting shape back.
		for (TrampolineShape shape : TrampolineShape.values()) {
			TrampolineShape turned = shape;
			for (int i = 0; i < 4; i++)
				turned = turned.rotate(Rotation.CLOCKWISE_90);
			if (turned != shape
					|| shape.mirror(Mirror.FRONT_BACK).mirror(Mirror.FRONT_BACK) != shape)
				fail("trampoline rotate/mirror " + shape);
		}
		// One concrete turn is also checked, to catch a rotation that cycles through the wrong
		// shapes while still coming back after four steps.
		if (TrampolineShape.EAST_SOUTH_WITH_LEG_EASTSOUTH
				.rotate(Rotation.CLOCKWISE_90) != TrampolineShape.SOUTH_WEST_WITH_LEG_SOUTHWEST)
			fail("trampoline rotate east_south");
		Block block = ModRegistry.BLOCK_MAP.get(spec.id).get();
		// a, b, c and d form a 2x2 square 14 blocks above ORIGIN: b is east of a, c south of a,
		// and d south-east of a.
		BlockPos a = ORIGIN.offset(2, 14, 2);
		BlockPos b = a.east();
		BlockPos c = a.south();
		BlockPos d = a.south().east();
		// Gives the serialized shape name, or "none" when the block there has no trampoline shape
		// property, such as air.
		java.util.function.Function<BlockPos, String> shapeOf = pos -> {
			BlockState state = level.getBlockState(pos);
			return state.hasProperty(FurnitureProps.TRAMPOLINE_SHAPE)
					? state.getValue(FurnitureProps.TRAMPOLINE_SHAPE).getSerializedName() : "none";
		};
		// Three in an L shape
		for (BlockPos pos : new BlockPos[] {a, b, c}) {
			// Each block is set first, which notifies the blocks already placed. Then it is set
			// again with its own state recomputed from those neighbours.
			level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
			level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
					Block.UPDATE_ALL);
		}
		// Expected after the L: a, which has neighbours east and south, is the corner with a leg,
		// while b and c are end pieces facing back toward a.
		String three = shapeOf.apply(a) + "/" + shapeOf.apply(b) + "/" + shapeOf.apply(c);
		if (!three.equals("east_south_with_leg_eastsouth/west/north"))
			fail("trampoline L " + three);
		// The fourth fills the diagonal
		level.setBlock(d, block.defaultBlockState(), Block.UPDATE_ALL);
		// Completing the square must turn all four into corner pieces without legs.
		level.setBlock(d, Block.updateFromNeighbourShapes(level.getBlockState(d), level, d),
				Block.UPDATE_ALL);
		String four = shapeOf.apply(a) + "/" + shapeOf.apply(b) + "/" + shapeOf.apply(c)
				+ "/" + shapeOf.apply(d);
		if (!four.equals("east_south/south_west/north_east/west_north"))
			fail("trampoline 2x2 " + four);
		// Removing the diagonal falls back to the L shape
		level.setBlock(d, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		String leftover = shapeOf.apply(a);
		if (!leftover.equals("east_south_with_leg_eastsouth"))
			fail("trampoline after removing the diagonal " + leftover);
		INFO.add("trampolines joined: " + three + " | " + four + " | " + leftover);
	}

	/**
	 * Unlike a bare BLOCK_MAP lookup, a missing id throws with the id in the message. The cast is
	 * needed because DeferredBlock is used without a type argument here.
	 */
	private static Block blk(String id) {
		DeferredBlock block = ModRegistry.BLOCK_MAP.get(id);
		if (block == null)
			throw new IllegalStateException("missing block " + id);
		return (Block) block.get();
	}

	/** Places a state and then updates it from its neighbours' shapes. */
	private static BlockState placeUpdated(ServerLevel level, BlockPos pos, BlockState state) {
		level.setBlock(pos, state, Block.UPDATE_ALL);
		// The first set places the state as given. The second recomputes it from the neighbours
		// that are now in the world and stores the result.
		level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
				Block.UPDATE_ALL);
		return level.getBlockState(pos);
	}

	/**
	 * setValue throws when the block has no horizontal facing property, so only call this for
	 * blocks that have one.
	 */
	private static BlockState facing(Block block, Direction dir) {
		return block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, dir);
	}

	/**
	 * Places the catalog item against the given face of a stone support
	 * block, as a player's click would, and returns the state placed next to
	 * that face.
	 */
	private static BlockState placeWithItem(ServerLevel level, String id, BlockPos support, Direction dir) {
		// The support is replaced with stone, so every placement clicks the same solid block
		// whatever was there before.
		level.setBlock(support, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		FakePlayer player = FakePlayerFactory.getMinecraft(level);
		// Yaw 0 and pitch 0 make the fake player look level toward south. Placement that reads the
		// player's direction therefore always sees the same view.
		player.setYRot(0);
		player.setXRot(0);
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(DtcFurniture.id(id)));
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		// The hit point is the middle of the clicked face: the block centre moved half a block
		// along dir. For UP on a support at (x,y,z), that is (x+0.5, y+1, z+0.5).
		Vec3 hit = Vec3.atCenterOf(support)
				.add(dir.getStepX() * 0.5, dir.getStepY() * 0.5, dir.getStepZ() * 0.5);
		net.minecraft.world.item.context.BlockPlaceContext ctx =
				new net.minecraft.world.item.context.BlockPlaceContext(level, player, InteractionHand.MAIN_HAND,
						stack, new net.minecraft.world.phys.BlockHitResult(hit, dir, support, false));
		((net.minecraft.world.item.BlockItem) stack.getItem()).place(ctx);
		// The state read is the block next to the clicked face. For items that place more than one
		// block, that is only the first block.
		return level.getBlockState(support.relative(dir));
	}

	/**
	 * Neighbour-dependent shapes and item placement as Refurbished Furniture
	 * has them.
	 */
	private static void refurbishedSemantics(ServerLevel level) {
		Direction n = Direction.NORTH, e = Direction.EAST;
		// All checks here build on this base, at offsets far enough apart that the groups do not
		// touch each other.
		BlockPos at = ORIGIN.offset(10, 18, 10);
		// Two desks shape themselves to their neighbour
		placeUpdated(level, at, facing(blk("oak_desk"), n));
		// Two north-facing desks side by side: the west one must report only LEFT, the east one
		// only RIGHT.
		BlockState right = placeUpdated(level, at.east(), facing(blk("oak_desk"), n));
		BlockState left = level.getBlockState(at);
		if (!left.getValue(FurnitureProps.LEFT) || left.getValue(FurnitureProps.RIGHT)
				|| right.getValue(FurnitureProps.LEFT) || !right.getValue(FurnitureProps.RIGHT))
			fail("desk left/right like Refurbished: " + left + " " + right);
		// A drawer beside the desk joins it
		BlockState drawer = placeUpdated(level, at.east(2), facing(blk("oak_drawer"), n));
		if (!drawer.getValue(FurnitureProps.RIGHT))
			fail("drawer next to desk: " + drawer);
		// Outside corner
		BlockPos outBase = at.offset(0, 0, 4);
		// A cabinet facing east stands north of the base. A north-facing cabinet at the base must
		// then become OUTSIDE_CORNER_LEFT.
		placeUpdated(level, outBase.north(), facing(blk("oak_kitchen_cabinetry"), e));
		BlockState outer = placeUpdated(level, outBase, facing(blk("oak_kitchen_cabinetry"), n));
		if (outer.getValue(FurnitureProps.CABINET_SHAPE) != FurnitureProps.CabinetShape.OUTSIDE_CORNER_LEFT)
			fail("outside corner: " + outer);
		// Inside corner
		BlockPos inBase = at.offset(4, 0, 4);
		// With the east-facing cabinet south of the base instead, the north-facing one must become
		// INSIDE_CORNER_RIGHT.
		placeUpdated(level, inBase.south(), facing(blk("oak_kitchen_cabinetry"), e));
		BlockState inner = placeUpdated(level, inBase, facing(blk("oak_kitchen_cabinetry"), n));
		if (inner.getValue(FurnitureProps.CABINET_SHAPE) != FurnitureProps.CabinetShape.INSIDE_CORNER_RIGHT)
			fail("inside corner: " + inner);
		// Sofa corner matches like a cabinet, a pair matches like a desk
		BlockPos sofaBase = at.offset(0, 0, 8);
		// Same layout as the inside corner, but with sofas, giving CORNER_RIGHT.
		placeUpdated(level, sofaBase.south(), facing(blk("white_sofa"), e));
		BlockState sofa = placeUpdated(level, sofaBase, facing(blk("white_sofa"), n));
		if (sofa.getValue(FurnitureProps.SOFA_SHAPE) != FurnitureProps.SofaShape.CORNER_RIGHT)
			fail("sofa corner: " + sofa);
		BlockPos sofaPair = at.offset(4, 0, 8);
		placeUpdated(level, sofaPair.west(), facing(blk("white_sofa"), n));
		level.getBlockState(sofaPair.west());
		// Two north-facing sofas in a row, where sofaPair is the east one: the east sofa must be
		// RIGHT and the west sofa LEFT.
		BlockState twoB = placeUpdated(level, sofaPair, facing(blk("white_sofa"), n));
		BlockState twoA = level.getBlockState(sofaPair.west());
		if (twoB.getValue(FurnitureProps.SOFA_SHAPE) != FurnitureProps.SofaShape.RIGHT
				|| twoA.getValue(FurnitureProps.SOFA_SHAPE) != FurnitureProps.SofaShape.LEFT)
			fail("sofa pair: " + twoA + " " + twoB);
		// The fridge item places a freezer with the fridge on top, both facing alike
		BlockPos ff = at.offset(8, 0, 0);
		// Clicking the top of the stone at ff places a freezer at ff.above(), returned here, and
		// the fridge at ff.above(2).
		BlockState below = placeWithItem(level, "light_fridge", ff, Direction.UP);
		BlockState above = level.getBlockState(ff.above(2));
		if (!below.is(blk("light_freezer")) || !above.is(blk("light_fridge"))
				|| below.getValue(BlockStateProperties.HORIZONTAL_FACING)
						!= above.getValue(BlockStateProperties.HORIZONTAL_FACING))
			fail("fridge placement: below " + below + " above " + above);
		// Doorbell leans against the wall instead of standing out from it
		BlockState bell = placeWithItem(level, "doorbell", at.offset(12, 0, 0), Direction.SOUTH);
		if (!bell.is(blk("doorbell")) || bell.getValue(BlockStateProperties.HORIZONTAL_FACING) != n)
			fail("doorbell placement: " + bell);
		else {
			net.minecraft.world.phys.AABB shape = bell.getShape(level, at.offset(12, 0, 1)).bounds();
			if (shape.minZ > 0.01)
				fail("doorbell shape not on the wall side: " + shape);
		}
		// Ceiling fan on the ceiling
		BlockState fan = placeWithItem(level, "oak_light_ceiling_fan", at.offset(14, 3, 0), Direction.DOWN);
		if (!fan.is(blk("oak_light_ceiling_fan")) || fan.getValue(BlockStateProperties.FACING) != Direction.UP)
			fail("fan placement: " + fan);
		else if (fan.getShape(level, at.offset(14, 2, 0)).bounds().maxY < 0.99)
			fail("fan shape not at the ceiling: " + fan.getShape(level, at.offset(14, 2, 0)).bounds());
		// Records the observed values even when the checks passed, so the report shows what the
		// blocks actually chose.
		INFO.add("refurbished semantics: desk " + left.getValue(FurnitureProps.LEFT) + "/"
				+ right.getValue(FurnitureProps.RIGHT) + ", corners "
				+ outer.getValue(FurnitureProps.CABINET_SHAPE) + "/" + inner.getValue(FurnitureProps.CABINET_SHAPE)
				+ ", sofas " + sofa.getValue(FurnitureProps.SOFA_SHAPE) + "/" + twoA.getValue(FurnitureProps.SOFA_SHAPE)
				+ "+" + twoB.getValue(FurnitureProps.SOFA_SHAPE)
				+ ", fridge " + below.getBlock() + "+" + above.getBlock()
				+ ", bell " + bell + ", fan " + fan);
	}

	/**
	 * How far parts may open with blocks in their way: a crate lid, a
	 * cabinet door, a kitchen drawer pushed back and a drawer over carpet.
	 */
	private static void clearance(ServerLevel level) {
		Direction n = Direction.NORTH;
		BlockState stone = Blocks.STONE.defaultBlockState();
		// Clearance values run from 0 to 255, and 255 is the unobstructed value each check expects
		// first.
		BlockPos at = ORIGIN.offset(10, 24, 20);
		// A crate lid, free and then under a block
		placeUpdated(level, at, blk("oak_crate").defaultBlockState());
		int free = clearanceOf(level, at, 0);
		// Stone directly above the crate must cut the lid's clearance to 40 or less.
		level.setBlock(at.above(), stone, Block.UPDATE_ALL);
		int blockedAbove = clearanceOf(level, at, 0);
		if (free != 255 || blockedAbove > 40)
			fail("crate lid clearance free=" + free + " under a block=" + blockedAbove);
		// A left-hinged cabinet door: clear while nothing is around, partly
		// clear with a block on the hinge side, blocked when something stands
		// straight ahead.
		BlockPos cab = at.offset(4, 0, 0);
		// The cabinet faces north and is hinged left, so its door swings into the south side.
		placeUpdated(level, cab, facing(blk("oak_storage_cabinet"), n)
				.setValue(BlockStateProperties.DOOR_HINGE, net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT));
		int closed = clearanceOf(level, cab, 0);
		// The block diagonal to the door, to the west and south, may only narrow the swing:
		// clearance must stay between 150 and 250.
		level.setBlock(cab.offset(-1, 0, 1), stone, Block.UPDATE_ALL); // hinge side, south
		int niche = clearanceOf(level, cab, 0);
		level.setBlock(cab.south(), stone, Block.UPDATE_ALL); // straight ahead
		int blocked = clearanceOf(level, cab, 0);
		if (closed != 255 || niche < 150 || niche > 250 || blocked > 40)
			fail("cabinet door clearance free=" + closed + " niche=" + niche + " blocked=" + blocked);
		// A block put in front pushes an open drawer back
		BlockPos drawerAt = at.offset(8, 0, 0);
		placeUpdated(level, drawerAt, facing(blk("oak_kitchen_drawer"), n));
		int openness = -1;
		if (level.getBlockEntity(drawerAt) instanceof de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity db) {
			// Opens part 0 to 255 with the fake player. opened must then read 255 before the
			// obstacle is added.
			db.applyMotion(FakePlayerFactory.getMinecraft(level), 0, 255, 0.5f, true);
			int opened = db.openness(0);
			level.setBlock(drawerAt.south(), stone, Block.UPDATE_ALL);
			// Placing stone does not by itself change the stored openness. reclamp makes the block
			// entity check its clearance again, and the drawer must fall to 10 or less.
			db.reclamp();
			openness = db.openness(0);
			if (opened != 255 || openness > 10)
				fail("kitchen drawer push back: opened=" + opened + " after block in front=" + openness);
		} else
			fail("kitchen drawer block entity");
		// Carpet in front does not block a drawer
		BlockPos carpetAt = at.offset(12, 0, 0);
		placeUpdated(level, carpetAt, facing(blk("oak_kitchen_drawer"), n));
		// A white carpet in front is too low to count as an obstacle, so the drawer's clearance
		// must stay at 255.
		level.setBlock(carpetAt.south(), Blocks.CARPET.pick(
				net.minecraft.world.item.DyeColor.WHITE).defaultBlockState(), Block.UPDATE_ALL);
		int overCarpet = clearanceOf(level, carpetAt, 0);
		if (overCarpet != 255)
			fail("drawer over carpet clearance " + overCarpet);
		INFO.add("clearance: crate " + free + "/" + blockedAbove + ", cabinet door "
				+ closed + "/" + niche + "/" + blocked + ", drawer pushed back to " + openness
				+ ", over carpet " + overCarpet);
	}

	/** Clearance of a storage part, or -1 where there is no storage block entity. */
	private static int clearanceOf(ServerLevel level, BlockPos pos, int part) {
		// -1 stands for a missing storage block entity, which no check expects to see.
		return level.getBlockEntity(pos) instanceof de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity se
				? se.clearance(part) : -1;
	}

	/**
	 * Vanilla doors, trapdoors and fence gates move like furniture does:
	 * every state has a hinge, iron doors stay shut by hand, both door halves
	 * follow, and the stored openness persists through save/load.
	 */
	private static void vanillaOpenings(ServerLevel level) {
		FakePlayer player = FakePlayerFactory.getMinecraft(level);
		// The test row runs along x from this base, one block above the stone floor laid next.
		BlockPos at = ORIGIN.offset(10, 30, 20);
		// Stone floor under the test row
		for (int x = -1; x <= 14; x++)
			for (int z = -1; z <= 1; z++)
				level.setBlock(at.offset(x, -1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		// Every state of these blocks must have a hinge
		int hinges = 0;
		// Every possible state of each block, across all facing, half, open and hinge values, must
		// give a hinge.
		for (Block block : List.of(Blocks.OAK_DOOR, Blocks.SPRUCE_TRAPDOOR,
				Blocks.COPPER_DOOR.weathering().unaffected(), Blocks.BAMBOO_TRAPDOOR)) {
			for (BlockState state : block.getStateDefinition().getPossibleStates()) {
				if (OpeningGeometry.hinge(state) == null)
					fail("no hinge for " + state);
				else
					hinges++;
			}
		}
		if (OpeningGeometry.handOpenable(Blocks.IRON_DOOR.defaultBlockState()))
			fail("iron door must stay on redstone");
		// Both halves of a gate must swing out towards the side it faces
		for (Direction house : Direction.Plane.HORIZONTAL) {
			BlockState pen = Blocks.OAK_FENCE_GATE.defaultBlockState()
					.setValue(BlockStateProperties.HORIZONTAL_FACING, house);
			for (boolean mirror : new boolean[] {true, false}) {
				OpeningGeometry.Hinge half = OpeningGeometry.gateHalf(pen, mirror);
				// motion(1f) is the transform of the fully open half, applied to the block centre.
				// swing projects the centre's displacement from the pivot (px, pz) onto the facing
				// direction. For a gate facing east, the step is (1,0), so swing is end.x minus px
				// and must be at least 0.3.
				org.joml.Vector3f end = half.motion(1f)
						.transformPosition(new org.joml.Vector3f(0.5f, 0.5f, 0.5f));
				// How far the half's end moved toward the side the gate faces
				double swing = (end.x - half.px()) * house.getStepX()
						+ (end.z - half.pz()) * house.getStepZ();
				if (swing < 0.3)
					fail("gate half " + house + "/" + mirror + " swings the wrong way: " + swing);
			}
		}
		// A two-high door moved from its upper half opens both halves
		level.setBlock(at, Blocks.OAK_DOOR.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(at.above(), Blocks.OAK_DOOR.defaultBlockState()
				.setValue(DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
				Block.UPDATE_ALL);
		// The door is moved through its upper half to openness 120. The stored value is read at
		// the lower half, where it must be 120, and both halves must be OPEN.
		VanillaOpenings.move(player, at.above(), 120, 0.5f);
		BlockState lower = level.getBlockState(at);
		BlockState upper = level.getBlockState(at.above());
		int stored = VanillaOpenings.stored(level, at);
		if (!lower.getValue(BlockStateProperties.OPEN)
				|| !upper.getValue(BlockStateProperties.OPEN) || stored != 120)
			fail("door half open: lower " + lower + " upper " + upper + " stored " + stored);
		// Fully open or closed, nothing is stored
		VanillaOpenings.move(player, at, 255, 0.5f);
		int storedFull = VanillaOpenings.stored(level, at);
		VanillaOpenings.move(player, at, 0, -0.5f); // closes again
		boolean closed = !level.getBlockState(at).getValue(BlockStateProperties.OPEN)
				&& VanillaOpenings.stored(level, at) == -1;
		if (storedFull != -1 || !closed)
			fail("door full/closed: stored at 255 = " + storedFull + ", closed " + closed);
		// Iron doors do not open by hand
		BlockPos iron = at.offset(3, 0, 0);
		level.setBlock(iron, Blocks.IRON_DOOR.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(iron.above(), Blocks.IRON_DOOR.defaultBlockState()
				.setValue(DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
				Block.UPDATE_ALL);
		// The same partial move on an iron door must leave it shut.
		VanillaOpenings.move(player, iron, 120, 0.5f);
		if (level.getBlockState(iron).getValue(BlockStateProperties.OPEN))
			fail("iron door opened by hand");
		// A trapdoor and a gate keep a partial openness too
		BlockPos trapdoor = at.offset(6, 0, 0);
		level.setBlock(trapdoor, Blocks.SPRUCE_TRAPDOOR.defaultBlockState(), Block.UPDATE_ALL);
		// The trapdoor and the gate are read back only after both moves, so one writing over the
		// other's stored value would also be caught.
		VanillaOpenings.move(player, trapdoor, 80, 0.5f);
		BlockPos gate = at.offset(9, 0, 0);
		level.setBlock(gate, Blocks.OAK_FENCE_GATE.defaultBlockState(), Block.UPDATE_ALL);
		VanillaOpenings.move(player, gate, 60, 0.5f);
		int storedTrapdoor = VanillaOpenings.stored(level, trapdoor);
		int storedGate = VanillaOpenings.stored(level, gate);
		if (storedTrapdoor != 80
				|| !level.getBlockState(trapdoor).getValue(BlockStateProperties.OPEN)
				|| storedGate != 60 || !level.getBlockState(gate).getValue(BlockStateProperties.OPEN))
			fail("trapdoor " + storedTrapdoor + " " + level.getBlockState(trapdoor)
					+ " gate " + storedGate + " " + level.getBlockState(gate));
		// The stored openness must survive save/load
		if (!VanillaOpenings.codecRoundTrip(level))
			fail("vanilla openings save/load");
		// An entity walking into a half-open door pushes it fully open; the
		// result is checked at tick 20.
		pushDoor = at.offset(12, 0, 0);
		level.setBlock(pushDoor, Blocks.BIRCH_DOOR.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pushDoor.above(), Blocks.BIRCH_DOOR.defaultBlockState()
				.setValue(DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER),
				Block.UPDATE_ALL);
		VanillaOpenings.move(player, pushDoor, 90, 0.5f);
		level.addFreshEntity(new net.minecraft.world.entity.decoration.ArmorStand(level,
				pushDoor.getX() + 0.5, pushDoor.getY(), pushDoor.getZ() + 0.5));
		INFO.add("vanilla openings: hinges=" + hinges + ", door 120 stored "
				+ stored + ", trapdoor " + storedTrapdoor + ", gate " + storedGate
				+ ", half-open door waits for a walker");
	}

	private static void placeAll(ServerLevel level) {
		List<BlockSpec> blocks = Catalog.get().blocks;
		int placed = 0;
		int withBe = 0;
		for (BlockSpec s : blocks) {
			// Lays the catalog out in rows of 24, three blocks apart on each axis, so no two
			// placed blocks touch. Index 25, for example, goes to offset (3, 0, 3).
			BlockPos pos = ORIGIN.offset(placed % 24 * 3, 0, placed / 24 * 3);
			placed++;
			Block block = ModRegistry.BLOCK_MAP.get(s.id).get();
			BlockState state = block.defaultBlockState();
			level.setBlock(pos, state, Block.UPDATE_ALL);
			// The level may refuse or replace the state, so the placed block is read back before
			// anything else is checked.
			if (!level.getBlockState(pos).is(block)) {
				fail("place " + s.id);
				continue;
			}
			if (s.be != null) {
				BlockEntity be = level.getBlockEntity(pos);
				if (be == null || be.getType() != ModRegistry.type(s.be)) {
					fail("be missing " + s.id);
					continue;
				}
				try {
					// The full-metadata save includes the type id, which loadStatic uses to choose
					// the class. The reloaded entity must be of the same class.
					CompoundTag saved = be.saveWithFullMetadata(level.registryAccess());
					BlockEntity reloaded = BlockEntity.loadStatic(pos, state, saved, level.registryAccess());
					if (reloaded == null || reloaded.getClass() != be.getClass())
						fail("be reload " + s.id);
					withBe++;
				} catch (RuntimeException e) {
					fail("be save/load " + s.id + ": " + e);
				}
			}
		}
		INFO.add("placed=" + placed + " block_entities=" + withBe);
		// Old-format data migration: Refurbished "drawer" NBT must load into
		// our drawer with the items in the right slots.
		if (!ModList.get().isLoaded("refurbished_furniture")) {
			// The legacy drawer tag carries the legacy type id, the position and an Items list
			// holding 5 bread in slot 3. loadStatic must resolve the id through the block entity
			// aliases, and the storage must then have that stack in slot 3.
			BlockSpec drawer = first("storage", "oak_drawer");
			if (drawer != null) {
				BlockPos pos = ORIGIN.offset(0, 6, 0);
				BlockState state = ModRegistry.BLOCK_MAP.get(drawer.id).get().defaultBlockState();
				CompoundTag old = new CompoundTag();
				old.putString("id", "refurbished_furniture:drawer");
				old.putInt("x", pos.getX());
				old.putInt("y", pos.getY());
				old.putInt("z", pos.getZ());
				ListTag items = new ListTag();
				CompoundTag slot = new CompoundTag();
				slot.putByte("Slot", (byte) 3);
				slot.putString("id", "minecraft:bread");
				slot.putInt("count", 5);
				items.add(slot);
				old.put("Items", items);
				BlockEntity reloaded = BlockEntity.loadStatic(pos, state, old, level.registryAccess());
				if (reloaded instanceof StorageBlockEntity sbe) {
					if (!sbe.getItem(3).is(Items.BREAD) || sbe.getItem(3).getCount() != 5)
						fail("old drawer items " + sbe.getItem(3));
					else
						INFO.add("old drawer nbt migrated");
				} else
					fail("old drawer nbt -> " + reloaded);
			}
		}
	}

	/**
	 * An exact id match on prefer is returned as soon as it is found, even if its kind differs
	 * from type. Otherwise the first spec of kind type is returned, and null when neither exists.
	 * For example, first("light", "white_lamp") gives white_lamp even if other lights come
	 * earlier.
	 */
	private static @Nullable BlockSpec first(String type, @Nullable String prefer) {
		BlockSpec fallback = null;
		for (BlockSpec s : Catalog.get().blocks) {
			if (prefer != null && s.id.equals(prefer))
				return s;
			if (fallback == null && s.kind.equals(type))
				fallback = s;
		}
		return fallback;
	}

	private static void setupPower(ServerLevel level) {
		// A generator and a light are required. The transformer part is only run when the catalog
		// has one.
		BlockSpec generator = first("generator", null);
		BlockSpec light = first("light", "white_lamp");
		BlockSpec tf = first("transformer", null);
		if (generator == null || light == null) {
			fail("no generator/lamp in catalog");
			return;
		}
		// The generator and the lamp are four blocks apart on x, so power can only reach the lamp
		// through the node connection made below.
		gen = ORIGIN.offset(0, 10, 0);
		lamp = ORIGIN.offset(4, 10, 0);
		level.setBlock(gen, ModRegistry.BLOCK_MAP.get(generator.id).get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(lamp, ModRegistry.BLOCK_MAP.get(light.id).get().defaultBlockState(), Block.UPDATE_ALL);
		if (level.getBlockEntity(gen) instanceof GeneratorBlockEntity g
				&& level.getBlockEntity(lamp) instanceof PowerNode node) {
			// insertFuel returns what it did not take. A count of 4 means none of the coal was
			// accepted.
			if (g.insertFuel(new ItemStack(Items.COAL, 4)).getCount() == 4)
				fail("generator refused coal");
			// Enabled here. serverTick expects the lamp to be POWERED at tick 40, disables the
			// generator there, and expects the lamp unpowered at tick 60.
			g.setEnabled(true);
			if (!g.connectToNode(node))
				fail("connect generator -> lamp");
		} else {
			fail("generator/lamp block entities");
		}
		if (tf != null) {
			tfm = ORIGIN.offset(0, 10, 4);
			lamp2 = ORIGIN.offset(4, 10, 4);
			level.setBlock(tfm, ModRegistry.BLOCK_MAP.get(tf.id).get().defaultBlockState(), Block.UPDATE_ALL);
			level.setBlock(lamp2, ModRegistry.BLOCK_MAP.get(light.id).get().defaultBlockState(), Block.UPDATE_ALL);
			// Energy capability on the transformer
			var energy = Bruecke.capability(level, Capabilities.Energy.BLOCK, tfm, null);
			if (energy == null) {
				fail("transformer energy capability");
			} else {
				// The energy insert is committed, so the transformer keeps it and can feed lamp2.
				// Any positive amount accepted counts as a pass.
				try (Transaction tx = Transaction.openRoot()) {
					int inserted = energy.insert(100000, tx);
					tx.commit();
					if (inserted <= 0)
						fail("transformer accepted no FE");
				}
			}
			if (level.getBlockEntity(tfm) instanceof PowerNode a
					&& level.getBlockEntity(lamp2) instanceof PowerNode b) {
				if (!a.connectToNode(b))
					fail("connect transformer -> lamp");
			} else {
				fail("transformer/lamp block entities");
			}
		}
	}

	private static void water(ServerLevel level) {
		// Without a sink in the catalog the check is skipped silently, with no failure.
		BlockSpec sink = first("fixture", "oak_kitchen_sink");
		if (sink == null)
			return;
		BlockPos pos = ORIGIN.offset(8, 10, 0);
		level.setBlock(pos, ModRegistry.BLOCK_MAP.get(sink.id).get().defaultBlockState(), Block.UPDATE_ALL);
		var fluid = Bruecke.capability(level, Capabilities.Fluid.BLOCK, pos, null);
		if (fluid == null) {
			fail("sink fluid capability");
			return;
		}
		int inserted;
		try (Transaction tx = Transaction.openRoot()) {
			// Committed, and the sink must take all 1000 mB.
			inserted = fluid.insert(FluidResource.of(Fluids.WATER), 1000, tx);
			tx.commit();
		}
		if (inserted != 1000)
			fail("sink accepted " + inserted + " of 1000 mB");
		// Wrong fluid must be refused
		try (Transaction tx = Transaction.openRoot()) {
			if (fluid.insert(FluidResource.of(Fluids.LAVA), 1000, tx) != 0)
				fail("sink accepted lava");
		}
		BlockState state = level.getBlockState(pos);
		// Only checked when the state has a FILL property: after 1000 mB it must no longer read 0.
		if (state.hasProperty(FurnitureProps.FILL) && state.getValue(FurnitureProps.FILL) == 0)
			fail("sink fill level not shown");
		// The tank must survive save/load
		if (level.getBlockEntity(pos) instanceof FixtureBlockEntity f) {
			CompoundTag saved = f.saveWithFullMetadata(level.registryAccess());
			// The tank is checked by saving and reloading the block entity. The reloaded amount
			// must equal the live one.
			if (!(BlockEntity.loadStatic(pos, state, saved, level.registryAccess()) instanceof FixtureBlockEntity f2)
					|| f2.amount() != f.amount())
				fail("sink tank save/load");
			else
				INFO.add("sink holds " + f.amount() + " mB, fill=" + (state.hasProperty(FurnitureProps.FILL)
						? state.getValue(FurnitureProps.FILL) : -1));
		}
	}

	/**
	 * Water from the mains: the supply depends on x (dirty from 1000, clean
	 * from 2000). A sink fills dirty and drains through the plug, a bath
	 * filled at its foot holds the water in its head, and using the flush
	 * refills a toilet's cistern.
	 */
	private static void mains(ServerLevel level) {
		// Registers a supply that depends only on x: from 2000 clean, from 1000 dirty, and below
		// that the empty string. The sink at x 1000 therefore gets dirty water, and the bath and
		// toilet at x 2000 and above get clean water.
		de.ixvenia.dtcfurniture.api.water.WaterSupply.register((world, pos) ->
				pos.getX() >= 2000 ? "clean|selftest" : pos.getX() >= 1000 ? "dirty|selftest" : "");
		// Chunk x equals block x divided by 16: 1000 falls in chunk 62, and 2000 and 2004 fall in
		// chunk 125. Forcing these chunks loads the far-off positions used below.
		level.setChunkForced(62, 0, true);
		level.setChunkForced(125, 0, true);
		BlockSpec sink = first("fixture", "oak_kitchen_sink");
		BlockPos sinkAt = new BlockPos(1000, 130, 0);
		level.setBlock(sinkAt, ModRegistry.BLOCK_MAP.get(sink.id).get().defaultBlockState(), Block.UPDATE_ALL);
		// Filled through the top side. The amount accepted is not checked; the block state read
		// afterward is the evidence.
		var fluid = Bruecke.capability(level, Capabilities.Fluid.BLOCK, sinkAt, Direction.UP);
		if (fluid == null) {
			fail("mains: sink capability");
		} else {
			try (Transaction tx = Transaction.openRoot()) {
				fluid.insert(FluidResource.of(Fluids.WATER), 4000, tx);
				tx.commit();
			}
			BlockState shown = level.getBlockState(sinkAt);
			// The sink stands at x 1000, in the dirty band, so the shown state must be DIRTY. FILL
			// 3 is what a full sink must show.
			if (!shown.getValue(FurnitureProps.DIRTY))
				fail("mains: external fill with sewage plant down not dirty");
			if (shown.getValue(FurnitureProps.FILL) != 3)
				fail("mains: sink not shown full");
			// Drain through the plug: a use into the basin, as a click would
			FakePlayer player = FakePlayerFactory.getMinecraft(level);
			player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
			// The hit point is 0.75 up in the middle of the block, inside the basin, where the
			// plug handler is expected to react.
			Vec3 inside = Vec3.atLowerCornerOf(sinkAt).add(0.5, 0.75, 0.5);
			net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(inside,
					Direction.UP, sinkAt, false);
			PlayerInteractEvent.RightClickBlock click =
					new PlayerInteractEvent.RightClickBlock(
							player, InteractionHand.MAIN_HAND, sinkAt, hit);
			// Posted on the event bus as a real right click would be. A handler that drains the
			// sink must cancel the event, and draining must leave both amount and FILL at 0.
			NeoForge.EVENT_BUS.post(click);
			if (!click.isCanceled())
				fail("mains: plug click not handled");
			if (level.getBlockEntity(sinkAt) instanceof FixtureBlockEntity f && f.amount() != 0)
				fail("mains: plug did not drain (" + f.amount() + ")");
			if (level.getBlockState(sinkAt).getValue(FurnitureProps.FILL) != 0)
				fail("mains: drained sink still shows water");
			// A click into an empty basin must not be swallowed by the plug
			PlayerInteractEvent.RightClickBlock second =
					new PlayerInteractEvent.RightClickBlock(
							player, InteractionHand.MAIN_HAND, sinkAt, hit);
			NeoForge.EVENT_BUS.post(second);
			if (second.isCanceled())
				fail("mains: click into an empty basin was swallowed by the plug");
		}
		// A bath is one water body over both parts
		BlockSpec bath = first("bath", "white_bath");
		if (bath != null) {
			// The foot is at x 2000, in the clean band, and the head is one block north. Both
			// halves face north.
			BlockPos foot = new BlockPos(2000, 130, 4);
			BlockPos head = foot.north();
			BlockState half = ModRegistry.BLOCK_MAP.get(bath.id).get().defaultBlockState()
					.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING,
							Direction.NORTH);
			level.setBlock(head, half.setValue(FurnitureProps.BATH_PART, FurnitureProps.BathPart.HEAD), Block.UPDATE_ALL);
			level.setBlock(foot, half.setValue(FurnitureProps.BATH_PART, FurnitureProps.BathPart.BOTTOM), Block.UPDATE_ALL);
			var fluidFoot = Bruecke.capability(level, Capabilities.Fluid.BLOCK, foot, null);
			if (fluidFoot == null) {
				fail("mains: bath foot capability");
			} else {
				try (Transaction tx = Transaction.openRoot()) {
					// 8000 mB goes in through the foot. The head's block entity must hold all of
					// it, the foot must still show FILL 3, and the head must not be DIRTY.
					fluidFoot.insert(FluidResource.of(Fluids.WATER), 8000, tx);
					tx.commit();
				}
				// Filled through the foot, the water is held by the head
				if (!(level.getBlockEntity(head) instanceof FixtureBlockEntity hf) || hf.amount() != 8000)
					fail("mains: bath head did not get the water");
				if (level.getBlockState(foot).getValue(FurnitureProps.FILL) != 3)
					fail("mains: bath foot does not show the water");
				if (level.getBlockState(head).getValue(FurnitureProps.DIRTY))
					fail("mains: clean bath water shown dirty");
			}
		}
		// The toilet's cistern comes back over the same line
		BlockSpec toilet = first("toilet", "white_toilet");
		// Runs only when the toilet spec has a flush box, which gives min and max on each axis.
		if (toilet != null && toilet.flush != null) {
			BlockPos at = new BlockPos(2004, 130, 0);
			BlockState half = ModRegistry.BLOCK_MAP.get(toilet.id).get().defaultBlockState()
					.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING,
							Direction.NORTH);
			level.setBlock(at, half, Block.UPDATE_ALL);
			// Aim at the centre of the flush box
			double[] win = toilet.flush;
			// The flush box is in sixteenths of a block. Adding min and max and dividing by 32
			// gives the centre in block units: a box from 4,8,0 to 12,16,2, for example, has its
			// centre at (0.5, 0.75, 0.0625). toModel then converts that point using the placed
			// state.
			Vec3 center = de.ixvenia.dtcfurniture.block.StorageBlock.toModel(half,
					new Vec3((win[0] + win[3]) / 32, (win[1] + win[4]) / 32, (win[2] + win[5]) / 32));
			FakePlayer player = FakePlayerFactory.getMinecraft(level);
			net.minecraft.world.phys.BlockHitResult pick = new net.minecraft.world.phys.BlockHitResult(
					Vec3.atLowerCornerOf(at).add(center), Direction.SOUTH, at, false);
			// The use goes straight to the block state without an item. Afterward the cistern must
			// be full, its amount equal to its capacity.
			level.getBlockState(at).useWithoutItem(level, player, pick);
			if (!(level.getBlockEntity(at) instanceof FixtureBlockEntity cistern)
					|| cistern.amount() != cistern.capacity())
				fail("mains: toilet cistern not refilled from the mains");
			else
				INFO.add("toilet refilled " + cistern.amount() + " mB from the mains");
		}
		INFO.add("mains: dirty fill, plug, bath head/foot, toilet refill checked");
	}

	private static void motionStart(ServerLevel level) {
		BlockSpec spec = first("storage", "oak_kitchen_drawer");
		if (spec == null)
			return;
		// Stored in the drawer field, so serverTick can close this drawer at tick 5 and check at
		// tick 40 that it no longer shows OPEN.
		drawer = ORIGIN.offset(8, 10, 4);
		level.setBlock(drawer, ModRegistry.BLOCK_MAP.get(spec.id).get().defaultBlockState(), Block.UPDATE_ALL);
		if (!(level.getBlockEntity(drawer) instanceof StorageBlockEntity se) || se.partCount() <= 0) {
			fail("drawer block entity / parts");
			return;
		}
		// Opens part 0 to 140, a partial value, so the following click check can tell whether
		// anything moved it.
		se.applyMotion(FakePlayerFactory.getMinecraft(level), 0, 140, 0.5f, true);
		if (se.openness(0) != 140)
			fail("drawer openness " + se.openness(0));
		// A click must not move a drawer that was opened by hand
		se.clickPart(FakePlayerFactory.getMinecraft(level), 0, false);
		if (se.openness(0) != 140)
			fail("click moved a hand-opened drawer to " + se.openness(0));
		if (!level.getBlockState(drawer).getValue(FurnitureProps.OPEN))
			fail("drawer OPEN not set");
	}

	/**
	 * An open drawer shows its stacks, which can be taken by hand and with
	 * the use key; a part opened through the menu closes again with it while
	 * a hand-opened part stays open.
	 */
	private static void contents(ServerLevel level) {
		BlockSpec drawer = first("storage", "oak_drawer");
		if (drawer == null) {
			fail("contents: no oak_drawer");
			return;
		}
		BlockPos pos = ORIGIN.offset(14, 10, 4);
		level.setBlock(pos, ModRegistry.BLOCK_MAP.get(drawer.id).get().defaultBlockState(), Block.UPDATE_ALL);
		// At least two parts are needed, because part 1 is opened through the menu below.
		if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity se) || se.partCount() < 2) {
			fail("contents: drawer block entity");
			return;
		}
		FakePlayer player = FakePlayerFactory.getMinecraft(level);
		// Closes any menu left open by earlier steps with the same fake player, so the later menu
		// comparisons start from the inventory menu.
		if (player.containerMenu != player.inventoryMenu)
			player.closeContainer();
		// Cleared so that the item counts checked below start at zero.
		player.getInventory().clearContent();
		// Slots 0 and 2 are stacks of part 0, and slot 9 is a stack of part 1, as the take checks
		// below assume.
		se.setItem(0, new ItemStack(Items.APPLE, 3));
		se.setItem(2, new ItemStack(Items.IRON_INGOT, 1));
		se.setItem(9, new ItemStack(Items.STONE, 5));
		// Room geometry must exist and the interior must be carryable
		de.ixvenia.dtcfurniture.contents.ContentsRooms.Room top =
				de.ixvenia.dtcfurniture.contents.ContentsRooms.room(se, 0);
		if (top == null || !top.carry()) {
			fail("contents: no drawer room for " + drawer.id);
			return;
		}
		// Open part 0 to 200 by hand: it is shown
		player.setPos(pos.getX() + 0.5, pos.getY() - 0.4, pos.getZ() + 1.9); // to the south
		// The number of shown displays is taken before opening, so the check counts exactly one
		// new display. Closing at the end must bring it back to this number.
		int before = de.ixvenia.dtcfurniture.contents.ContentsService.shownCount();
		se.applyMotion(player, 0, 200, 0.5f, true);
		if (de.ixvenia.dtcfurniture.contents.ContentsService.shownCount() != before + 1)
			fail("contents: opened drawer not shown (" + de.ixvenia.dtcfurniture.contents.ContentsService.shownCount() + ")");
		// The hand-opened part moved nothing by itself
		if (se.getItem(0).getCount() != 3)
			fail("contents: opening changed the stacks");
		// Slot 2 of the open part can be taken by hand, nothing of the closed one
		if (!de.ixvenia.dtcfurniture.contents.ContentsService.take(player, pos, 0, 2) || !se.getItem(2).isEmpty()
				|| player.getInventory().countItem(Items.IRON_INGOT) != 1)
			fail("contents: hand take of slot 2 failed");
		if (de.ixvenia.dtcfurniture.contents.ContentsService.take(player, pos, 1, 9))
			fail("contents: took from a closed drawer");
		if (se.getItem(9).getCount() != 5)
			fail("contents: closed drawer lost its stone");
		// Aim at the apples and use them
		PartSpec part0 = se.partSpecs().get(0);
		List<ItemStack> shown = List.of(se.getItem(0), se.getItem(1));
		// Lays out slots 0 and 1 inside the room. Only the first placement, which holds the
		// apples, is aimed at.
		List<ContentsLayout.Placement> placements = ContentsLayout.layout(top, shown, 0, pos);
		if (placements.isEmpty()) {
			fail("contents: no placement for the apples");
		} else {
			// The placement box is placed in the world using the part's current openness as a
			// fraction. 200 becomes 200/255f, about 0.78.
			net.minecraft.world.phys.AABB box = de.ixvenia.dtcfurniture.contents.ContentsLayout.worldBox(pos,
					de.ixvenia.dtcfurniture.contents.ContentsLayout.roomToBlock(level.getBlockState(pos),
							part0, top, se.openness(0) / 255f), placements.getFirst());
			Vec3 target = box.getCenter();
			Vec3 eye = player.getEyePosition();
			// Look straight at the first placement
			Vec3 look = target.subtract(eye).normalize();
			// Yaw and pitch are computed so the player's view points at the target: yaw is
			// atan2(-x, z) in degrees and pitch is -asin(y). A look of (0, 0, -1), for example,
			// gives yaw 180 and pitch 0.
			player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
			player.setXRot((float) Math.toDegrees(-Math.asin(look.y)));
			player.setYHeadRot(player.getYRot());
			net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(target,
					Direction.UP, pos, false);
			PlayerInteractEvent.RightClickBlock click =
					new PlayerInteractEvent.RightClickBlock(
							player, InteractionHand.MAIN_HAND, pos, hit);
			level.getServer().overworld();
			de.ixvenia.dtcfurniture.contents.ContentsService.resetTakeClock();
			// The use must be handled and canceled, slot 0 must be empty, and the player must then
			// hold all 3 apples.
			NeoForge.EVENT_BUS.post(click);
			if (!click.isCanceled() || !se.getItem(0).isEmpty()
					|| player.getInventory().countItem(Items.APPLE) != 3)
				fail("contents: use key on the apples did not take them (canceled="
						+ click.isCanceled() + ", left " + se.getItem(0) + ")");
			else
				INFO.add("contents: drawer shows its stacks; taken by hand payload and by the use/E key event");
		}
		// Part 1 opens through the menu and must close with it; part 0 stays
		// open by hand.
		se.clickPart(player, 1, false);
		int shut = se.openness(1);
		// Closing the real menu must close part 1 again. Without a menu, startOpen and stopOpen
		// stand in for opening and closing it, and the hand-opened part 0 must keep its 200 either
		// way.
		if (player.containerMenu != player.inventoryMenu)
			player.closeContainer();
		else {
			// Without a menu, open and close it as a menu would
			se.startOpen(player);
			se.stopOpen(player);
		}
		if (shut != 255 || se.openness(1) != 0 || se.openness(0) != 200)
			fail("contents: menu open/close moved parts wrongly: clicked " + shut
					+ " after " + se.openness(1) + " hand " + se.openness(0));
		INFO.add("contents: Immersive Loot " + (de.ixvenia.dtcfurniture.contents.IlBridge.present() ? "present" : "absent"));
		// Closing part 0 hides its stacks again
		se.applyMotion(player, 0, 0, -1f, true);
		if (de.ixvenia.dtcfurniture.contents.ContentsService.shownCount() != before)
			fail("contents: closed drawer still shown");
	}

	private static void serverTick(ServerTickEvent.Post event) {
		// Ignores every tick until started has run, and again after finish.
		if (tick < 0)
			return;
		tick++;
		ServerLevel level = event.getServer().overworld();
		try {
			// At tick 5, the drawer that motionStart opened to 140 is closed at speed -3. Tick 40
			// checks it no longer shows OPEN.
			if (tick == 5 && drawer != null && level.getBlockEntity(drawer) instanceof StorageBlockEntity se)
				se.applyMotion(FakePlayerFactory.getMinecraft(level), 0, 0, -3, true);
			// At tick 20, the walker must have pushed the half-open door fully open: OPEN true and
			// nothing stored (-1).
			if (tick == 20 && pushDoor != null) {
				int stored = VanillaOpenings.stored(level, pushDoor);
				if (stored != -1 || !level.getBlockState(pushDoor).getValue(BlockStateProperties.OPEN))
					fail("walker did not push the half-open door open: stored " + stored
							+ " " + level.getBlockState(pushDoor));
				else
					INFO.add("walker pushed the half-open door fully open");
			}
			// By tick 40, both lamps must be POWERED through their nodes. The generator is then
			// switched off, so tick 60 can check that the first lamp went dark.
			if (tick == 40) {
				if (lamp != null && !level.getBlockState(lamp).getValue(BlockStateProperties.POWERED))
					fail("lamp not powered by generator");
				if (lamp2 != null && !level.getBlockState(lamp2).getValue(BlockStateProperties.POWERED))
					fail("lamp not powered by transformer");
				if (gen != null && level.getBlockEntity(gen) instanceof GeneratorBlockEntity g) {
					INFO.add("generator: remaining=" + g.remainingTicks() + " fuel=" + g.fuel());
					g.setEnabled(false);
				}
				if (drawer != null && level.getBlockState(drawer).getValue(FurnitureProps.OPEN))
					fail("drawer still OPEN after closing");
			}
			// Tick 60 is the last check, and finish is called from here.
			if (tick == 60) {
				if (lamp != null && level.getBlockState(lamp).getValue(BlockStateProperties.POWERED))
					fail("lamp still powered after generator off");
				// Connections must survive a save
				if (gen != null && level.getBlockEntity(gen) instanceof GeneratorBlockEntity g) {
					CompoundTag tag = g.saveWithFullMetadata(level.registryAccess());
					// The saved tag must have a Connections entry, showing that the node links are
					// part of what is saved.
					if (!tag.contains("Connections"))
						fail("generator connections not saved");
				}
				finish(event.getServer());
			}
		} catch (RuntimeException e) {
			fail("exception at tick " + tick + ": " + e);
			LOG.error("[selftest]", e);
			finish(event.getServer());
		}
	}

	/**
	 * Binds the wildcard property to a type V, so the value from getValue can be passed to
	 * getName, which needs the same type.
	 */
	private static <V extends Comparable<V>> String valueName(BlockState state, Property<V> property) {
		return property.getName(state.getValue(property));
	}

	private static void finish(MinecraftServer server) {
		// Reset first, so ticks that still arrive before the server stops do nothing.
		tick = -1;
		StringBuilder report = new StringBuilder();
		// The header holds PASSED only when FAIL is empty. Otherwise it holds FAILED with the
		// number of failures, followed by all info lines and then all fail lines.
		report.append(FAIL.isEmpty() ? "SELFTEST PASSED" : "SELFTEST FAILED (" + FAIL.size() + ")").append('\n');
		for (String s : INFO)
			report.append("info ").append(s).append('\n');
		for (String s : FAIL)
			report.append("fail ").append(s).append('\n');
		LOG.info("[selftest]\n{}", report);
		try {
			// Every state of every catalog block, as sorted property=value lists
			StringBuilder states = new StringBuilder("{");
			boolean firstBlock = true;
			for (BlockSpec s : Catalog.get().blocks) {
				Block block = ModRegistry.BLOCK_MAP.get(s.id).get();
				states.append(firstBlock ? "" : ",").append('"').append(s.id).append("\":[");
				firstBlock = false;
				boolean firstState = true;
				for (BlockState state : block.getStateDefinition().getPossibleStates()) {
					java.util.ArrayList<String> parts = new java.util.ArrayList<>();
					for (Property<?> property : state.getProperties())
						parts.add(property.getName() + "=" + valueName(state, property));
					// Sorting the name=value strings orders them by property name, because every
					// entry starts with that name.
					java.util.Collections.sort(parts);
					states.append(firstState ? "" : ",").append('"').append(String.join(",", parts)).append('"');
					firstState = false;
				}
				states.append(']');
			}
			states.append('}');
			// The states file is written before the report. If an IOException stops the first
			// write, the report file is not written either and only the log holds the report.
			Files.writeString(server.getServerDirectory().resolve("dtc_states.json"), states.toString(),
					StandardCharsets.UTF_8);
			Files.writeString(server.getServerDirectory().resolve("dtc_selftest.txt"), report.toString(),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOG.error("[selftest] could not write report", e);
		}
		// Stops the server without waiting. The report has been logged, and the files are written
		// unless an IOException stopped them.
		server.halt(false);
	}
}
