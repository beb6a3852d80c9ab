/*
 * Registers every sign block, its inventory item, one block entity type covering all sign blocks,
 * and a creative tab. It does this through deferred registers, which the static initializer fills
 * and the constructor hooks to the mod bus. A wall or hanging kind that a post kind names as its
 * pair shares one item that places either block. The constructor also registers three payloads.
 * Two of them tell the client to open the editor or the reader. The third carries edited text
 * back, and handleText checks and trims that text before storing it on the block entity.
 */
package de.calsator.deko.sign;

import com.mojang.logging.LogUtils;

import de.calsator.deko.sign.client.SignClientHooks;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.common.Mod;
import de.calsator.neofab.neoforge.network.event.RegisterPayloadHandlersEvent;
import de.calsator.neofab.neoforge.network.registration.PayloadRegistrar;
import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredItem;
import de.calsator.neofab.neoforge.registries.DeferredRegister;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;

/**
 * Sign family: post, wall and hanging signs with their items, the shared block
 * entity, the creative tab and the payloads used by the text editor.
 */
@Mod(DekoSigns.ID)
public final class DekoSigns {

	public static final String ID = "b7_decor";
	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Each deferred register only queues entries; nothing reaches the game registries until the
	 * constructor attaches it to the bus.
	 */
	private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
	private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

	/**
	 * Filled once per SignKind in the static block; the EnumMap iterates in enum order.
	 */
	public static final Map<SignKind, DeferredBlock<SignBase>> SIGN_BLOCKS = new EnumMap<>(SignKind.class);
	/**
	 * Keyed by item id in insertion order, which follows SignKind order and sets the creative tab
	 * order; post kinds that name a paired kind get no entry of their own.
	 */
	public static final Map<String, DeferredItem<? extends Item>> SIGN_ITEMS = new LinkedHashMap<>();

	/**
	 * The supplier runs only when the registry fires, after the static block has filled
	 * SIGN_BLOCKS, so the valid-block set holds every sign block.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignBlockEntity>> SIGN =
			BLOCK_ENTITIES.register("text_sign", () -> new BlockEntityType<>(
					SignBlockEntity::new,
					SIGN_BLOCKS.values().stream().<Block>map(DeferredBlock::get).collect(Collectors.toUnmodifiableSet())));

	static {
		// Post kinds become PostSign, other hanging kinds HangingSign, the rest WallSign; all
		// share strength, sound from the kind and POPPED push reaction, so pistons break them.
		for (SignKind kind : SignKind.values()) {
			SIGN_BLOCKS.put(kind, BLOCKS.registerBlock(kind.id(),
					props -> kind.post() ? new PostSign(kind, props)
							: kind.hanging() ? new HangingSign(kind, props) : new WallSign(kind, props),
					props -> props.mapColor(MapColor.NONE).strength(0.6f, 2f).sound(kind.sound())
							.noOcclusion().pushReaction(PushReaction.POPPED)));
		}
		for (SignKind kind : SignKind.values()) {
			// A post kind with a pairedId is skipped here; it is placed through its partner's item
			// below.
			if (kind.post() && kind.pairedId() == null) {
				SIGN_ITEMS.put(kind.itemId(), ITEMS.registerItem(kind.itemId(),
						p -> new BlockItem(SIGN_BLOCKS.get(kind).get(), p), p -> p.useBlockDescriptionPrefix()));
			} else if (!kind.post()) {
				// Linear search for the post kind that names this kind as its pair; if several
				// did, the last in enum order would win.
				SignKind paired = null;
				for (SignKind s : SignKind.values()) {
					if (s.post() && kind.id().equals(s.pairedId())) paired = s;
				}
				final SignKind postKind = paired;
				if (postKind == null) {
					SIGN_ITEMS.put(kind.itemId(), ITEMS.registerItem(kind.itemId(),
							p -> new BlockItem(SIGN_BLOCKS.get(kind).get(), p), p -> p.useBlockDescriptionPrefix()));
				} else {
					// One inventory item: aimed at a floor it places the post,
					// at a wall the mounted sign.
					SIGN_ITEMS.put(kind.itemId(), ITEMS.registerItem(kind.itemId(),
							p -> new StandingAndWallBlockItem(SIGN_BLOCKS.get(postKind).get(),
									SIGN_BLOCKS.get(kind).get(), Direction.DOWN, p),
							p -> p.useBlockDescriptionPrefix()));
				}
			}
		}
	}

	/** A sign stack carrying the given tone and wear as block state. */
	private static ItemStack variant(Item item, int tone, int wear) {
		ItemStack stack = new ItemStack(item);
		// Default tone and wear (0, 0) leave the stack without a BLOCK_STATE component, so it
		// matches a plain new stack of the item.
		if (tone != 0 || wear != 0) {
			stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
					.with(SignBase.TONE, tone).with(SignBase.WEAR, wear));
		}
		return stack;
	}

	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
			TABS.register("signs", () -> Bruecke.creativeTabBuilder()
					.title(Component.translatable("itemGroup.b7_decor.signs"))
					.icon(() -> new ItemStack(SIGN_ITEMS.get("sign_brass").get()))
					.displayItems((parameters, output) -> {
						// Six stacks per item: tones 0 to 3 at wear 0, then wear 1 and 2 at tone
						// 0, within the TONE and WEAR ranges of SignBase; five items would give 30
						// stacks.
						for (var entry : SIGN_ITEMS.entrySet()) {
							Item item = entry.getValue().get();
							for (int tone = 0; tone < 4; tone++) output.accept(variant(item, tone, 0));
							output.accept(variant(item, 0, 1));
							output.accept(variant(item, 0, 2));
						}
					})
					.build());

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(ID, path);
	}

	/**
	 * Attaches the four deferred registers to the mod bus and subscribes payloads to payload
	 * registration; the logged counts come from maps the static block already filled.
	 */
	public DekoSigns(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		BLOCK_ENTITIES.register(bus);
		TABS.register(bus);
		Bruecke.addListener(bus, DekoSigns::payloads, RegisterPayloadHandlersEvent.class);
		LOGGER.info("B7_SIGNS sign family registered: {} blocks, {} items",
				SIGN_BLOCKS.size(), SIGN_ITEMS.size());
	}

	private static void payloads(RegisterPayloadHandlersEvent event) {
		// All three payloads are registered under version "1".
		PayloadRegistrar r = event.registrar("1");
		// Client handlers move to the main thread with enqueueWork before opening any screen.
		r.playToClient(OpenSignEditorPayload.TYPE, OpenSignEditorPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> SignClientHooks.openEditor(payload)));
		r.playToClient(OpenSignReaderPayload.TYPE, OpenSignReaderPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> SignClientHooks.openReader(payload)));
		r.playToServer(SignTextPayload.TYPE, SignTextPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> {
					// Only a ServerPlayer sender is handled; other senders are ignored.
					if (ctx.player() instanceof ServerPlayer player) handleText(player, payload);
				}));
	}

	/**
	 * Each check returns silently: a dead or spectating player, a position the player may not
	 * modify, an unloaded chunk, more than 8 blocks from the block centre (squared distance 64),
	 * or no editable sign entity. Example: sign at (10, 64, 10), player at (16.5, 64.5, 10.5)
	 * gives 36, accepted; at (19, 64.5, 10.5) it is 72.25, rejected.
	 */
	private static void handleText(ServerPlayer player, SignTextPayload payload) {
		if (!player.isAlive() || player.isSpectator()) return;
		if (!player.level().mayInteract(player, payload.pos())
				|| !player.level().isLoaded(payload.pos())
				|| player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5, payload.pos().getZ() + 0.5) > 64.0) return;
		if (!(player.level().getBlockEntity(payload.pos()) instanceof SignBlockEntity entity) || !entity.editable()) return;

		SignKind kind = entity.kind();
		List<String> lines = new ArrayList<>();
		// Limit -1 keeps trailing empty strings, so each newline counts toward maxLines; each kept
		// line loses control and the other listed characters, then is cut to maxLineLength.
		for (String line : payload.text().split("\n", -1)) {
			line = line.replaceAll("[\\p{Cntrl}\u00c2\u00a7]", "");
			if (line.length() > kind.maxLineLength()) line = line.substring(0, kind.maxLineLength());
			lines.add(line);
			if (lines.size() >= kind.maxLines()) break;
		}
		// Trailing blank lines are dropped, so "Hi\n\n" splits into ["Hi", "", ""] and is stored
		// as "Hi"; all-blank text stores an empty string.
		while (!lines.isEmpty() && lines.get(lines.size() - 1).isBlank()) {
			lines.remove(lines.size() - 1);
		}
		entity.setText(String.join("\n", lines));
	}
}
