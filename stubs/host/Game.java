package host;

import com.mojang.blaze3d.vertex.PoseStack;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.BuildCreativeModeTabContentsEvent;
import de.calsator.neofab.neoforge.event.level.ChunkEvent;
import de.calsator.neofab.neoforge.event.level.ChunkWatchEvent;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for the host game: loads the mods, runs the overworld with one player, and takes the
 * player's and the console's actions as text lines (see the README). On a client the player acts
 * through the client, whose level the server keeps in step; on a server the console player acts
 * on the server directly.
 */
public final class Game {
    private static Game instance;

    public final ModLoader loader;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final @Nullable Minecraft client;
    private final @Nullable ConsoleClient console;
    private final Connection clientEnd;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers;
    private @Nullable Screen shownScreen;
    private AbstractContainerMenu shownMenu;
    private @Nullable Entity shownVehicle;
    private static final int VIEW_DISTANCE = 4;
    private final java.util.Set<ChunkPos> sentChunks = new java.util.HashSet<>();
    private final java.util.Set<ChunkPos> loadedChunks = new java.util.HashSet<>();

    private Game(Dist dist) {
        this.loader = ModLoader.load(dist);
        this.server = new MinecraftServer();
        ServerLevel overworld = server.overworld();
        this.player = new ServerPlayer(server, overworld, "Player");
        Connection[] pipe = Connection.pair();
        new ServerGamePacketListenerImpl(pipe[0], player);
        this.clientEnd = pipe[1];
        if (dist.isClient()) {
            this.client = new Minecraft();
            this.console = null;
            ClientLevel level = new ClientLevel(Level.OVERWORLD);
            client.join(level, new LocalPlayer(level, "Player"), new ClientPacketListener(client, pipe[1]));
        } else {
            this.client = null;
            this.console = new ConsoleClient();
            pipe[1].setListener(console);
        }
        server.addPlayer(player);
        teleport(0.5, Level.GROUND, 0.5, 0, 0);
        shownMenu = player.inventoryMenu;
        server.started();
    }

    /** Starts the game once per process; later calls return the running one. */
    public static synchronized Game start(Dist dist) {
        if (instance == null) instance = new Game(dist);
        if (instance.loader.dist() != dist) throw new IllegalStateException("The game already runs as " + instance.loader.dist());
        return instance;
    }

    public boolean stopped() {
        return server.isHalted();
    }

    /** One tick of the server, then of the client. */
    public void tick() {
        server.tickServer();
        if (client != null) client.tick();
        else clientEnd.tick();
    }

    /** Runs one input line and returns what the player or the console sees. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String[] a = line.strip().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return out;
        try {
            boolean ticks = command(a, line, out);
            if (ticks) tick();
        } catch (RuntimeException e) {
            out.add("error: " + e.getMessage());
        }
        collect(out);
        return out;
    }

    private boolean command(String[] a, String line, List<String> out) {
        switch (a[0]) {
            case "give" -> {
                player.setItemInHand(InteractionHand.MAIN_HAND, stack(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1));
                out.add("holding " + player.getMainHandItem());
            }
            case "mode" -> player.setGameMode(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
            case "tp" -> teleport(d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? (float) d(a[4]) : player.getYRot(), a.length > 5 ? (float) d(a[5]) : player.getXRot());
            case "look" -> teleport(player.getX(), player.getY(), player.getZ(), (float) d(a[1]), (float) d(a[2]));
            case "sneak" -> {
                player.setShiftKeyDown(a[1].equals("on"));
                if (player.isShiftKeyDown() && player.isPassenger()) player.stopRiding();
                if (client != null) client.player.setShiftKeyDown(player.isShiftKeyDown());
            }
            case "place" -> {
                player.setItemInHand(InteractionHand.MAIN_HAND, stack(a[1], 1));
                use(Arrays.copyOfRange(a, 1, a.length), out);
            }
            case "use" -> use(a, out);
            case "break" -> out.add("broken: " + player.gameMode.destroyBlock(pos(a, 1)));
            case "hit" -> out.add("hit: " + (player.gameMode.startHitting(pos(a, 1)) ? "goes on" : "stopped"));
            case "shoot" -> shoot(a, out);
            case "explode" -> server.overworld().explode(null, d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? (float) d(a[4]) : 4f);
            case "send" -> send(a);
            case "setblock" -> server.overworld().setBlock(pos(a, 1), state(a[4]), Block.UPDATE_ALL);
            case "data" -> merge(a, line);
            case "show" -> show(pos(a, 1), out);
            case "tab" -> tab(a[1], out);
            case "fall" -> fall(d(a[1]), out);
            case "tooltip" -> {
                for (var text : stack(a[1], 1).getTooltipLines(Item.TooltipContext.EMPTY, player, net.minecraft.world.item.TooltipFlag.NORMAL)) out.add("  " + text.getString());
            }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick();
                return false;
            }
            case "stop" -> {
                server.stopServer();
                return false;
            }
            case "menu" -> menu(out);
            case "quickmove" -> player.containerMenu.quickMoveStack(player, Integer.parseInt(a[1]));
            case "closemenu" -> player.closeContainer();
            case "screen" -> screen(out);
            case "type" -> {
                String text = line.strip().substring(4).strip();
                text.codePoints().forEach(c -> openScreen().charTyped(new CharacterEvent(c, 0)));
            }
            case "key" -> openScreen().keyPressed(new KeyEvent(key(a[1]), 0, 0));
            case "close" -> openScreen().keyPressed(new KeyEvent(KeyEvent.KEY_ESCAPE, 0, 0));
            case "click" -> openScreen().mouseClicked(new MouseButtonEvent(d(a[1]), d(a[2]), new MouseButtonInfo(0, 0)), false);
            case "frame" -> frame(out);
            case "particles" -> particles(out);
            case "sounds" -> sounds(out);
            case "datapack" -> {
                List<String> packs = loader.packs();
                out.add("data packs " + packs.size());
                for (String pack : packs) out.add("  " + pack);
            }
            case "energy" -> energy(pos(a, 1), Integer.parseInt(a[4]), out);
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
        return true;
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        if (player.connection != null) player.connection.send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
        sendChunks();
    }

    /**
     * Sends the chunks within view of the player that it does not have, and posts each as sent;
     * chunks that fell out of view the player's client dropped, so they are sent again on return.
     */
    private void sendChunks() {
        ServerLevel level = player.level();
        ChunkPos centre = ChunkPos.containing(player.blockPosition());
        sentChunks.removeIf(pos -> Math.max(Math.abs(pos.x() - centre.x()), Math.abs(pos.z() - centre.z())) > VIEW_DISTANCE);
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                ChunkPos pos = new ChunkPos(centre.x() + dx, centre.z() + dz);
                if (sentChunks.add(pos)) {
                    // The chunk loads as the player first comes near, then it is sent.
                    if (loadedChunks.add(pos)) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, level.getChunk(pos.x(), pos.z())));
                    NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(level, player, pos, level.getChunk(pos.x(), pos.z())));
                }
            }
        }
    }

    /** {@code fall <blocks>}: the player lands from that height on the block under his feet. */
    private void fall(double distance, List<String> out) {
        ServerLevel level = player.level();
        BlockPos on = BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ());
        BlockState state = level.getBlockState(on);
        float before = player.getHealth();
        state.getBlock().fallOn(level, state, on, player, distance);
        out.add("landed on " + state.getBlock() + ", health " + before + " -> " + player.getHealth());
    }

    /**
     * {@code shoot x y z [face [hx hy hz]]}: the player shoots an arrow that hits the block's face
     * (at its centre by default).
     */
    private void shoot(String[] a, List<String> out) {
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        Vec3 hit = a.length > 7 ? new Vec3(d(a[5]), d(a[6]), d(a[7]))
                : Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        Arrow arrow = new Arrow(player.level());
        arrow.setOwner(player);
        arrow.setPos(player.getEyePosition());
        arrow.setDeltaMovement(hit.subtract(player.getEyePosition()).normalize().scale(3));
        player.level().addFreshEntity(arrow);
        arrow.hit(new BlockHitResult(hit, face, pos, false));
        out.add("shot: arrow hit " + pos.toShortString() + " " + face.getSerializedName());
    }

    /**
     * {@code send <payload id> <value>...}: the player's client sends the payload to the server,
     * its fields written in order: {@code x,y,z} a block position, {@code true}/{@code false} a
     * flag, a number with a point a float, a whole number a var-int.
     */
    private void send(String[] a) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(net.minecraft.core.RegistryAccess.BUILT_IN);
        for (int i = 2; i < a.length; i++) {
            String value = a[i];
            if (value.contains(",")) {
                String[] xyz = value.split(",");
                buffer.writeBlockPos(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
            } else if (value.equals("true") || value.equals("false")) {
                buffer.writeBoolean(Boolean.parseBoolean(value));
            } else if (value.contains(".")) {
                buffer.writeFloat(Float.parseFloat(value));
            } else {
                buffer.writeVarInt(Integer.parseInt(value));
            }
        }
        CustomPacketPayload payload = NetworkRegistry.decode(Identifier.parse(a[1]), NetworkRegistry.Direction.TO_SERVER, buffer);
        if (client != null) client.getConnection().send(new ServerboundCustomPayloadPacket(payload));
        else NetworkRegistry.receive(payload, NetworkRegistry.Direction.TO_SERVER, player);
    }

    /**
     * {@code energy x y z <amount>}: another mod's cable pushes energy (FE) into the block through
     * its energy capability; prints how much the block took.
     */
    private void energy(BlockPos pos, int amount, List<String> out) {
        var handler = de.calsator.neofab.Bruecke.capability(server.overworld(), de.calsator.neofab.neoforge.capabilities.Capabilities.Energy.BLOCK, pos, null);
        if (handler == null) throw new IllegalArgumentException("no energy handler at " + pos.toShortString());
        try (var transaction = de.calsator.neofab.neoforge.transfer.transaction.Transaction.openRoot()) {
            int taken = handler.insert(amount, transaction);
            transaction.commit();
            out.add("energy taken: " + taken);
        }
    }

    /** {@code use x y z [face [hx hy hz]]}: a right click on the block's face (top by default). */
    private void use(String[] a, List<String> out) {
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        Vec3 hit = a.length > 7 ? new Vec3(d(a[5]), d(a[6]), d(a[7]))
                : Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        if (client != null) {
            client.getConnection().send(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, hitResult));
        } else {
            out.add("result: " + player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hitResult)
                    .getClass().getSimpleName());
        }
    }

    /** {@code ns:path[prop=value,...]}: a stack whose block-state component holds the values. */
    private static ItemStack stack(String spec, int count) {
        int bracket = spec.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? spec : spec.substring(0, bracket));
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        if (bracket >= 0) {
            var values = new java.util.LinkedHashMap<String, String>();
            for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                values.put(kv[0], kv[1]);
            }
            stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.copyOf(values)));
        }
        return stack;
    }

    /** {@code ns:path[prop=value,...]}: the block's default state with the given values. */
    private static BlockState state(String spec) {
        int bracket = spec.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? spec : spec.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("unknown block " + id);
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        if (bracket < 0) return state;
        for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            Property<?> property = state.getBlock().getStateDefinition().getProperty(kv[0]);
            if (property == null) throw new IllegalArgumentException("no property " + kv[0]);
            state = with(state, property, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("bad value " + value)));
    }

    /** {@code data merge block x y z {tag}}: merges the tag into the block entity's saved data. */
    private void merge(String[] a, String line) {
        if (!a[1].equals("merge") || !a[2].equals("block")) throw new IllegalArgumentException("usage: data merge block x y z {tag}");
        ServerLevel level = server.overworld();
        BlockPos pos = pos(a, 3);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) throw new IllegalArgumentException("no block entity at " + pos.toShortString());
        var tag = blockEntity.saveCustomOnly(level.registryAccess()).merge(TagParser.parseCompoundFully(line.substring(line.indexOf('{'))));
        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        blockEntity.setChanged();
        level.sendBlockUpdated(pos, blockEntity.getBlockState(), blockEntity.getBlockState(), Block.UPDATE_ALL);
    }

    private void show(BlockPos pos, List<String> out) {
        ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        out.add("block " + state);
        if (!state.isAir()) {
            out.add("light " + state.getLightEmission() + ", shape " + pixels(state.getShape(level, pos))
                    + ", collision " + pixels(state.getCollisionShape(level, pos, CollisionContext.of(player))));
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) out.add("data " + blockEntity.saveWithFullMetadata(level.registryAccess()));
        for (Entity entity : level.getEntities()) {
            if (entity.blockPosition().equals(pos) && entity instanceof ItemEntity item) out.add("item " + item.getItem());
        }
        if (client != null) {
            BlockEntity mirrored = client.level.getBlockEntity(pos);
            out.add("client block " + client.level.getBlockState(pos));
            if (mirrored != null) out.add("client data " + mirrored.saveCustomOnly(client.level.registryAccess()));
        }
    }

    /** The boxes of a shape in pixels, as block models give them. */
    private static String pixels(VoxelShape shape) {
        if (shape.isEmpty()) return "none";
        StringBuilder out = new StringBuilder();
        for (AABB b : shape.toAabbs()) {
            out.append(String.format(Locale.ROOT, "[%s %s %s - %s %s %s]", n(b.minX), n(b.minY), n(b.minZ), n(b.maxX), n(b.maxY), n(b.maxZ)));
        }
        return out.toString();
    }

    private static String n(double blocks) {
        double px = Math.round(blocks * 16 * 100) / 100.0;
        return px == Math.rint(px) ? String.valueOf((long) px) : String.valueOf(px);
    }

    private void tab(String id, List<String> out) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(id));
        if (tab == null) throw new IllegalArgumentException("unknown tab " + id);
        List<ItemStack> stacks = tab.buildContents(new CreativeModeTab.ItemDisplayParameters(player.isCreative()));
        loader.postToMods(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.parse(id)), stacks));
        String after = tab.getTabsAfter().isEmpty() ? "" : ", after " + tab.getTabsAfter().stream().map(Identifier::toString).collect(java.util.stream.Collectors.joining(" "));
        out.add("tab " + tab.getDisplayName().getString() + ", icon " + tab.getIconItem().getItem() + after + ", " + stacks.size() + " stacks");
        for (ItemStack stack : stacks) out.add("  " + stack);
    }

    /** The open menu's slots that hold something, by slot number. */
    private void menu(List<String> out) {
        AbstractContainerMenu menu = player.containerMenu;
        out.add("menu " + menu.getClass().getSimpleName() + ", " + menu.slots.size() + " slots");
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (slot.hasItem()) out.add("  " + i + (slot.container == player.getInventory() ? " (inventory)" : "") + ": " + slot.getItem());
        }
    }

    private Screen openScreen() {
        if (client == null) throw new IllegalStateException("screens exist only on a client");
        Screen screen = client.gui.screen();
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private void screen(List<String> out) {
        Screen screen = openScreen();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0f);
        out.add("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (String text : graphics.texts()) out.add("  " + text);
    }

    private static int key(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape" -> KeyEvent.KEY_ESCAPE;
            case "enter" -> KeyEvent.KEY_ENTER;
            case "tab" -> KeyEvent.KEY_TAB;
            case "backspace" -> KeyEvent.KEY_BACKSPACE;
            case "space" -> ' ';
            default -> Character.toUpperCase(name.charAt(0));
        };
    }

    /** The particles the client spawned since the last look, counted by kind and block. */
    private void particles(List<String> out) {
        if (client == null) throw new IllegalStateException("particles exist only on a client");
        Map<String, Integer> counted = new java.util.TreeMap<>();
        for (var particle : client.level.takeParticles()) {
            String kind = "particle";
            for (var field : net.minecraft.core.particles.ParticleTypes.class.getFields()) {
                try {
                    if (field.get(null) == particle.type()) kind = field.getName().toLowerCase(Locale.ROOT);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            counted.merge(kind + " at " + BlockPos.containing(particle.x(), particle.y(), particle.z()).toShortString(), 1, Integer::sum);
        }
        out.add("particles " + counted.values().stream().mapToInt(Integer::intValue).sum());
        counted.forEach((where, count) -> out.add("  " + count + " " + where));
    }

    /** The sounds the server played since the last look, with where and how loud. */
    private void sounds(List<String> out) {
        List<Level.Sound> sounds = server.overworld().takeSounds();
        out.add("sounds " + sounds.size());
        for (Level.Sound sound : sounds) {
            out.add(String.format(Locale.ROOT, "  %s at %s, volume %.2f", sound.sound().location(),
                    BlockPos.containing(sound.x(), sound.y(), sound.z()).toShortString(), sound.volume()));
        }
    }

    /** Renders one frame of the block entities near the player and lists the texts they submit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void frame(List<String> out) {
        if (client == null) throw new IllegalStateException("frames exist only on a client");
        if (renderers == null) renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(client.font));
        CameraRenderState camera = new CameraRenderState();
        camera.pos = client.player.getEyePosition();
        for (BlockEntity blockEntity : client.level.blockEntities()) {
            BlockEntityRenderer renderer = renderers.get(blockEntity.getType());
            if (renderer == null) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, 0f, camera.pos, null);
            String where = blockEntity.getBlockPos().toShortString();
            renderer.submit(state, new PoseStack(), (SubmitNodeCollector) (pose, x, y, text, shadow, mode, light, color, background, outline) -> {
                Vector3f size = pose.last().pose().getScale(new Vector3f());
                out.add(String.format(Locale.ROOT, "text at %s: \"%s\" %.2f px high, colour %08X", where,
                        FormattedCharSequence.plain(text), size.y * 9 * 16, color));
            }, camera);
        }
    }

    /** Adds what reached the player since the last line: messages, a menu or a screen that opened or closed. */
    private void collect(List<String> out) {
        if (player.getVehicle() != shownVehicle) {
            shownVehicle = player.getVehicle();
            out.add(shownVehicle == null ? String.format(Locale.ROOT, "[riding] off, at %.2f %.2f %.2f", player.getX(), player.getY(), player.getZ())
                    : String.format(Locale.ROOT, "[riding] %s at %.2f %.2f %.2f", shownVehicle.getClass().getSimpleName(), shownVehicle.getX(), shownVehicle.getY(), shownVehicle.getZ()));
        }
        if (player.containerMenu != shownMenu) {
            out.add(player.containerMenu == player.inventoryMenu ? "[menu] closed"
                    : "[menu] opened " + player.containerMenu.getClass().getSimpleName() + " with " + player.containerMenu.slots.size() + " slots");
            shownMenu = player.containerMenu;
        }
        if (console != null) out.addAll(console.takeMessages());
        if (client != null) {
            out.addAll(client.getConnection().takeMessages());
            Screen screen = client.gui.screen();
            if (screen != shownScreen) {
                out.add(screen == null ? "[screen] closed" : "[screen] opened " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
                shownScreen = screen;
            }
        }
    }
}
