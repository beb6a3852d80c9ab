package host;

import com.dtc.survival.network.SurvivorSenseResultPayload;
import com.dtc.survival.sense.SurvivorSenseService;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.BuildCreativeModeTabContentsEvent;
import de.calsator.neofab.neoforge.event.level.ChunkEvent;
import de.calsator.neofab.neoforge.event.level.ChunkWatchEvent;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;
import de.ixvenia.b7power.grid.LampSwitch;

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
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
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
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.Fluids;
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
    /** Where the client's player was and looked after the last tick. */
    private double @Nullable [] sentMovement;

    private Game(Dist dist) {
        this.loader = ModLoader.load(dist);
        this.server = dist.isClient() ? new IntegratedServer() : new MinecraftServer();
        ServerLevel overworld = server.overworld();
        this.player = new ServerPlayer(server, overworld, "Player");
        Connection[] pipe = Connection.pair();
        new ServerGamePacketListenerImpl(pipe[0], player);
        this.clientEnd = pipe[1];
        if (dist.isClient()) {
            this.client = new Minecraft();
            this.console = null;
            loader.loadClientResources(client);
            reloadResources();
            // The client starts at the title screen for one tick, where a mod may create a world;
            // then it plays the host's world, in the game mode a created world asked for.
            client.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
            client.tick();
            client.gui.setScreen(null);
            net.minecraft.world.level.LevelSettings created = client.takeFreshLevel();
            if (created != null) player.setGameMode(created.gameType());
            client.setSingleplayerServer((IntegratedServer) server);
            ClientLevel level = new ClientLevel(Level.OVERWORLD);
            client.join(level, new LocalPlayer(level, "Player"), new ClientPacketListener(client, pipe[1]));
        } else {
            this.client = null;
            this.console = new ConsoleClient();
            pipe[1].setListener(console);
        }
        if (ModList.get().isLoaded("b7_settlements")) {
            de.sevendaystocraft.settlements.runtime.interaction.DoorInteractionService.register();
            if (client != null) de.sevendaystocraft.settlements.runtime.client.RuntimeClientRegistration.register();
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
        return server.isHalted() || client != null && !client.isRunning();
    }

    /** One tick of the server, then of the client. */
    public void tick() {
        server.tickServer();
        if (client != null) {
            syncHands();
            client.tick();
            sendMovement();
            renderFrame(null);
        } else {
            clientEnd.tick();
        }
    }

    /**
     * The client tells the server where its player is and looks when that changed on the client
     * since the last tick (a mod moved the camera); what the server moved stays as it is.
     */
    private void sendMovement() {
        LocalPlayer local = client.player;
        double[] now = {local.getX(), local.getY(), local.getZ(), local.getYRot(), local.getXRot()};
        if (sentMovement != null && !Arrays.equals(now, sentMovement)) {
            player.setPos(now[0], now[1], now[2]);
            player.setYRot((float) now[3]);
            player.setXRot((float) now[4]);
        }
        sentMovement = now;
    }

    /** The server sends the client the items in the player's hands when they changed. */
    private void syncHands() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (!ItemStack.matches(client.player.getItemInHand(hand), player.getItemInHand(hand))) {
                client.player.setItemInHand(hand, player.getItemInHand(hand).copy());
            }
        }
    }

    /** Runs the input lines in turn and returns what came back from all of them. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(run(line));
        return out;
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
            case "bullet" -> bullet(a, out);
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
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0 && !stopped(); i--) tick();
                return false;
            }
            case "stop" -> {
                if (client != null) NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
                server.stopServer();
                return false;
            }
            case "rejoin" -> rejoin();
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
            case "mouse" -> {
                return mouse(a);
            }
            case "aim" -> {
                aim(new Vec3(d(a[1]), d(a[2]), d(a[3])), out);
                return false;
            }
            case "particles" -> particles(out);
            case "sounds" -> sounds(out);
            case "datapack" -> {
                List<String> packs = loader.packs();
                out.add("data packs " + packs.size());
                for (String pack : packs) out.add("  " + pack);
            }
            case "energy" -> energy(pos(a, 1), Integer.parseInt(a[4]), out);
            case "load" -> load(pos(a, 1), a[4], line, out);
            case "structure" -> {
                StructureTemplate template = new StructureTemplate();
                template.load(server.overworld().holderLookup(Registries.BLOCK), TagParser.parseCompoundFully(line.substring(line.indexOf('{'))));
                template.placeInWorld(server.overworld(), pos(a, 1));
            }
            case "reload" -> reload(out);
            case "sense" -> sense(out);
            case "lootkey" -> lootKey(out);
            case "lampswitch" -> lampSwitch(pos(a, 1), a[4].equals("on"), out);
            case "waterworks", "citydecor" -> cities(a, out);
            case "behelf" -> {
                clientOnly();
                if (!ModList.get().isLoaded("behelf")) throw new IllegalStateException("the Behelf client is not installed");
                de.calsator.behelf.client.MarkenModell.verstecke(pos(a, 2), a[5], a[1].equals("hide"));
            }
            case "press", "release" -> clientOnly().keyboardHandler.keyPress(new KeyEvent(key(a[1]), 0, 0), a[0].equals("press") ? 1 : 0);
            case "hud" -> hud(out);
            case "vr" -> headset().setVRActive(a[1].equals("on"));
            case "hand" -> headset().setHand(hand(a[1]), new Vec3(d(a[2]), d(a[3]), d(a[4])));
            case "grip" -> {
                if (!ModList.get().isLoaded("b7_physik")) throw new IllegalStateException("b7_physik is not installed");
                if (!de.calsator.physik.api.GrabDragApi.grip(hand(a[1]), a[2].equals("on"))) throw new IllegalStateException("no VR hand to grip with");
            }
            case "hands" -> hands(out);
            case "resourcepacks" -> resourcePacks(out);
            case "language" -> {
                clientOnly().options.languageCode = a[1];
                reloadResources();
            }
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
     * Sends the chunks within view of the player that it does not have, with their blocks and
     * block entities, and posts each as sent; chunks that fell out of view the player's client
     * dropped, so they are sent again on return.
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
                    player.connection.send(new net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket(level.getChunk(pos.x(), pos.z())));
                    NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(level, player, pos, level.getChunk(pos.x(), pos.z())));
                }
            }
        }
    }

    /**
     * {@code rejoin}: the player leaves the world and joins it again. On a client the singleplayer
     * world closes (the client logs out, the server stops, the client's level unloads) and opens
     * again: the client joins a new level over a new connection and ticks once in it; on a server
     * the player logs out and the server runs on for a second without him. Then he logs in and
     * the chunks in view are sent to him again.
     */
    private void rejoin() {
        if (client != null) {
            NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
            server.stopServer();
            NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.event.level.LevelEvent.Unload(client.level));
            server.reopen();
            loadedChunks.clear();
            Connection[] pipe = Connection.pair();
            new ServerGamePacketListenerImpl(pipe[0], player);
            ClientLevel level = new ClientLevel(Level.OVERWORLD);
            client.join(level, new LocalPlayer(level, "Player"), new ClientPacketListener(client, pipe[1]));
            // The login tells the client its player's game mode.
            client.player.setGameMode(player.gameMode());
            client.tick();
            sentMovement = null;
        } else {
            server.removePlayer(player);
            for (int i = 0; i < 20; i++) tick();
        }
        server.addPlayer(player);
        sentChunks.clear();
        teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /**
     * {@code fall <blocks>}: the player lands from that height on the block under his feet, moving
     * down at the speed the fall gave him (gravity 0.08 blocks a tick, each tick); shows the block
     * whose collision stopped him. A block that sends him up again shows as a bounce.
     */
    private void fall(double distance, List<String> out) {
        float before = player.getHealth();
        player.fallDistance = distance;
        player.mainSupportingBlockPos = java.util.Optional.empty();
        player.setDeltaMovement(0, -Math.sqrt(2 * 0.08 * distance), 0);
        player.move(net.minecraft.world.entity.MoverType.SELF, player.getDeltaMovement());
        String landed = player.mainSupportingBlockPos.map(pos -> "landed on " + player.level().getBlockState(pos).getBlock()).orElse("landed on nothing");
        out.add(landed + ", health " + before + " -> " + player.getHealth());
        if (player.getDeltaMovement().y > 0) out.add(String.format(Locale.ROOT, "bounced up at %.2f blocks a tick", player.getDeltaMovement().y));
        player.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * {@code shoot x y z [face [hx hy hz]]}: the player shoots an arrow at the point (the centre of
     * the block's face by default). It flies straight from the eye through the point, up to 64
     * blocks, and hits the first block whose collision shape for a projectile it meets.
     */
    private void shoot(String[] a, List<String> out) {
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        Vec3 aim = point(a, pos, face);
        Vec3 eye = player.getEyePosition();
        Vec3 flight = aim.subtract(eye).normalize();
        Arrow arrow = new Arrow(player.level());
        arrow.setOwner(player);
        arrow.setPos(eye);
        arrow.setDeltaMovement(flight.scale(3));
        player.level().addFreshEntity(arrow);
        BlockHitResult hit = player.level().clip(new net.minecraft.world.level.ClipContext(eye, eye.add(flight.scale(64)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, arrow));
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            arrow.discard();
            out.add("shot: arrow hit nothing");
            return;
        }
        arrow.hit(hit);
        out.add("shot: arrow hit " + hit.getBlockPos().toShortString() + " " + hit.getDirection().getSerializedName());
    }

    /** The point {@code hx hy hz} of a line's words 5 to 7, or the centre of the block's face. */
    private static Vec3 point(String[] a, BlockPos pos, Direction face) {
        return a.length > 7 ? new Vec3(d(a[5]), d(a[6]), d(a[7]))
                : Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
    }

    /**
     * {@code bullet x y z [face [hx hy hz]]}: with b7_arsenal installed, the player's bullet hits
     * the block's face (at its centre by default).
     */
    private void bullet(String[] a, List<String> out) {
        if (!ModList.get().isLoaded("b7_arsenal")) throw new IllegalStateException("b7_arsenal is not installed");
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        Vec3 hit = point(a, pos, face);
        var event = de.ixvenia.b7arsenal.Guns.fire(player, pos, hit);
        out.add(event == null ? "bullet passed through " + pos.toShortString() : "bullet hit " + pos.toShortString() + ": block damage "
                + event.blockDamage + (event.isCanceled() ? ", cancelled" : "") + (event.applyDefaultEffects ? "" : ", no default effects"));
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

    /**
     * {@code load x y z <block>[...] {tag}}: the world loads a block and its block entity's saved
     * data at x y z, as a chunk saved earlier hands them over (read as the game reads a
     * saved chunk section's palette and a saved block entity); shows what loaded.
     */
    private void load(BlockPos pos, String spec, String line, List<String> out) {
        ServerLevel level = server.overworld();
        // The block is the one state of a saved chunk section's palette, read as the game reads a saved chunk.
        int bracket = spec.indexOf('[');
        String properties = bracket < 0 ? "" : spec.substring(bracket + 1, spec.length() - 1).replaceAll("(\\w+)=(\\w+)", "$1:\"$2\"");
        BlockState state = SerializableChunkData.parse(TagParser.parseCompoundFully("{sections:[{Y:" + SectionPos.blockToSectionCoord(pos.getY())
                + "b,block_states:{palette:[{Name:\"" + (bracket < 0 ? spec : spec.substring(0, bracket)) + "\",Properties:{" + properties + "}}]}}]}"))
                .sectionData().getFirst().palette().getFirst();
        var tag = TagParser.parseCompoundFully(line.substring(line.indexOf('{')));
        level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        BlockEntity loaded = BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
        if (loaded != null) {
            level.setBlockEntity(loaded);
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }
        out.add("loaded " + state + (loaded == null ? " without block entity" : " with block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(loaded.getType())));
    }

    /**
     * {@code reload}: the client reloads its resources (F3+T) and lays the block atlas out again at
     * the mipmap levels of its options; shows the levels the atlas got.
     */
    private void reload(List<String> out) {
        if (client == null) throw new IllegalStateException("resources exist only on a client");
        reloadResources();
        SpriteLoader.Preparations atlas = SpriteLoader.create(Identifier.withDefaultNamespace("textures/atlas/blocks.png")).stitch(client.options.mipmapLevels);
        out.add("atlas " + atlas.location() + ", mipmap levels " + atlas.mipLevel());
    }

    /** {@code sense}: the player uses b7_survival's survivor sense (when installed) and sees what it finds around him. */
    private void sense(List<String> out) {
        if (!ModList.get().isLoaded("b7_survival")) throw new IllegalStateException("b7_survival is not installed");
        List<SurvivorSenseResultPayload.Hit> hits = SurvivorSenseService.scan(player.level(), player.getEyePosition());
        out.add("sense: " + hits.size() + " found");
        for (SurvivorSenseResultPayload.Hit hit : hits) {
            out.add(String.format(Locale.ROOT, "  %s at %.1f %.1f %.1f%s", hit.id(), hit.x(), hit.y(), hit.z(),
                    hit.label().map(label -> " \"" + label.getString() + "\"").orElse("")));
        }
    }

    /** {@code lootkey}: the player presses DTC Immersive Loot's loot key (when installed): its handlers take it, or it searches the aimed furniture. */
    private void lootKey(List<String> out) {
        if (!ModList.get().isLoaded("b7_loot")) throw new IllegalStateException("b7_loot is not installed");
        out.add("loot key: " + (com.dtc.immersiveloot.LootKeyInteractionService.tryOpen(player) ? "handled" : "not handled"));
    }

    /** {@code lampswitch x y z on|off}: b7_power's grid switch at x y z (when installed) turns the lamps of its grid on or off. */
    private void lampSwitch(BlockPos pos, boolean on, List<String> out) {
        if (!ModList.get().isLoaded("b7_power")) throw new IllegalStateException("b7_power is not installed");
        out.add("lamps switched " + (on ? "on" : "off") + ": " + LampSwitch.switchLamps(server.overworld(), pos, on));
    }

    /**
     * b7_cities (when installed): {@code waterworks x y z <water>} builds a city waterworks giving
     * that water to the taps within its reach, {@code waterworks} lists them with the uses counted;
     * {@code citydecor x y z <block> [key=value ...]} places city decor as the city's plan names it.
     */
    private void cities(String[] a, List<String> out) {
        if (!ModList.get().isLoaded("b7_cities")) throw new IllegalStateException("b7_cities is not installed");
        if (a[0].equals("citydecor")) {
            List<String> fields = new ArrayList<>();
            for (int i = 5; i < a.length; i++) fields.addAll(List.of(a[i].split("=", 2)));
            out.add("city decor " + com.dtc.cities.city.v5.runtime.V5Decor.place(server.overworld(), pos(a, 1), a[4], fields.toArray(String[]::new)));
        } else if (a.length > 1) {
            out.add("waterworks " + com.dtc.cities.water.WaterSupplyService.build(pos(a, 1), a[4]));
        } else {
            for (String works : com.dtc.cities.water.WaterSupplyService.list()) out.add("waterworks " + works);
        }
    }

    /** {@code use x y z [face [hx hy hz]]}: a right click on the block's face (top by default). */
    private void use(String[] a, List<String> out) {
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
        Vec3 hit = point(a, pos, face);
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        if (client != null) {
            client.getConnection().send(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, hitResult));
        } else if (!player.level().mayInteract(player, pos)) {
            // As the game's packet handler: where the player may not change the world the click goes no further.
            out.add("result: refused");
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

    /** {@code ns:path[prop=value,...]}: the block's default state with the given values, read as the game reads block-state strings. */
    private static BlockState state(String spec) {
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, spec, false).blockState();
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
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
            if (client.level.getFluidState(pos).is(Fluids.WATER) || client.level.getFluidState(pos).is(Fluids.FLOWING_WATER)) {
                out.add(String.format(Locale.ROOT, "client water colour %08X", BiomeColors.getAverageWaterColor(client.level, pos)));
            }
            if (mirrored != null) out.add("client data " + mirrored.saveCustomOnly(client.level.registryAccess()));
            BlockState shown = client.level.getBlockState(pos);
            for (var tint : client.getBlockColors().getTintSources(shown)) out.add(String.format(Locale.ROOT, "client tint %08X", tint.color(shown)));
            var model = client.getModelManager().getBlockStateModelSet().get(shown);
            List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts = new ArrayList<>();
            if (model != null) model.collectParts(client.level, pos, shown, net.minecraft.util.RandomSource.create(shown.getSeed(pos)), parts);
            if (!shown.isAir() && parts.isEmpty()) out.add("client model hidden");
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
            var block = particle.type() instanceof net.minecraft.core.particles.BlockParticleOption option ? option : null;
            for (var field : net.minecraft.core.particles.ParticleTypes.class.getFields()) {
                try {
                    if (field.get(null) == (block != null ? block.type() : particle.type())) kind = field.getName().toLowerCase(Locale.ROOT);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (block != null) kind += " " + BuiltInRegistries.BLOCK.getKey(block.state().getBlock());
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
        if (client != null) {
            // What the client plays on its own: sounds that go on (loops) while they play.
            var playing = client.getSoundManager().playing();
            out.add("client sounds playing " + playing.size());
            for (var sound : playing) {
                out.add(String.format(Locale.ROOT, "  %s at %s, volume %.2f%s", sound.getSound().location(),
                        BlockPos.containing(sound.getX(), sound.getY(), sound.getZ()).toShortString(), sound.getVolume(), sound.isLooping() ? ", looping" : ""));
            }
        }
    }

    /**
     * {@code mouse press|release <button>}: the player presses or lets go of a mouse button (left,
     * right, middle, or its number: 0 left, 1 right, 2 middle); {@code mouse hold [ticks]}: keeps
     * the buttons as they are for that many ticks (1 by default); {@code mouse move <yaw> <pitch>
     * [ticks]}: moves the mouse, turning the view by those degrees, spread evenly over that many
     * ticks (1 by default). Holding and moving take the game's own time, 20 ticks a second.
     */
    private boolean mouse(String[] a) {
        Minecraft minecraft = clientOnly();
        switch (a[1]) {
            case "press", "release" -> {
                int button = switch (a[2]) {
                    case "left" -> 0;
                    case "right" -> 1;
                    case "middle" -> 2;
                    default -> Integer.parseInt(a[2]);
                };
                // The window's button goes down or up (SDL numbers right 3, middle 2), then the game hears of it.
                org.lwjgl.sdl.SDLMouse.setButton(button == 1 ? 3 : button == 2 ? 2 : button + 1, a[1].equals("press"));
                minecraft.mouseHandler.onButton(new MouseButtonInfo(button, 0), a[1].equals("press") ? 1 : 0);
                return true;
            }
            case "hold" -> paced(a.length > 2 ? Integer.parseInt(a[2]) : 1, 0, 0);
            case "move" -> paced(a.length > 4 ? Integer.parseInt(a[4]) : 1, d(a[2]), d(a[3]));
            default -> throw new IllegalArgumentException("mouse press|release|hold|move, not " + a[1]);
        }
        return false;
    }

    /** Runs the ticks at the game's pace (50 ms each), turning the view by an even share of the angles before each. */
    private void paced(int ticks, double yaw, double pitch) {
        long next = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (yaw != 0 || pitch != 0) {
                client.mouseHandler.turnPlayer(yaw / ticks, pitch / ticks);
                // The client tells the server where its player looks.
                player.setYRot(client.player.getYRot());
                player.setXRot(client.player.getXRot());
            }
            tick();
        }
    }

    /** {@code aim x y z}: the player turns to look at the point; shows what the crosshair then rests on. */
    private void aim(Vec3 point, List<String> out) {
        clientOnly();
        Vec3 to = point.subtract(player.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z)));
        teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
        tick();
        if (client.hitResult instanceof BlockHitResult hit && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            out.add(String.format(Locale.ROOT, "aiming at %s %s, %.3f %.3f %.3f", hit.getBlockPos().toShortString(), hit.getDirection().getSerializedName(),
                    hit.getLocation().x, hit.getLocation().y, hit.getLocation().z));
        } else {
            out.add("aiming at nothing");
        }
    }

    /** Renders one frame and lists what it submits. */
    private void frame(List<String> out) {
        if (client == null) throw new IllegalStateException("frames exist only on a client");
        renderFrame(out);
    }

    /**
     * Renders one frame, as the client does after each tick: the block entities' renderers and the
     * mods take their snapshot of the level (extraction), then submit what to draw, then the frame
     * has ended. Nothing is drawn. With {@code out}, what the frame submits is listed: texts, block
     * models and items by block entity (their centre in pixels from the block's corner), and the
     * mods' own models (their centre in the world) and geometry.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderFrame(@Nullable List<String> out) {
        if (renderers == null) renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(client.font,
                new net.minecraft.client.renderer.item.ItemModelResolver(), new net.minecraft.client.model.geom.EntityModelSet(loader.layerDefinitions())));
        client.levelRenderer.compileSections(client.level, client.getModelManager().getBlockStateModelSet());
        if (out != null) {
            // Parts that blocks' models added to the chunk mesh beyond plain block models (baked still parts).
            client.levelRenderer.meshes().forEach((pos, parts) -> {
                long baked = parts.stream().filter(part -> !(part instanceof net.minecraft.client.renderer.block.dispatch.SimpleModelWrapper)).count();
                if (baked > 0) out.add("mesh at " + pos.toShortString() + ": " + baked + " baked parts");
            });
        }
        CameraRenderState camera = new CameraRenderState();
        camera.pos = client.player.getEyePosition();
        List<BlockEntity> drawn = new ArrayList<>();
        List<BlockEntityRenderState> states = new ArrayList<>();
        for (BlockEntity blockEntity : List.copyOf(client.level.blockEntities())) {
            BlockEntityRenderer renderer = renderers.get(blockEntity.getType());
            if (renderer == null) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, 0f, camera.pos, null);
            drawn.add(blockEntity);
            states.add(state);
        }
        net.minecraft.client.Camera view = new net.minecraft.client.Camera();
        view.setPosition(camera.pos);
        var levelState = new net.minecraft.client.renderer.state.level.LevelRenderState();
        NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.ExtractLevelRenderStateEvent(client.level, view,
                new net.minecraft.client.renderer.culling.Frustum(), levelState));
        for (int i = 0; i < drawn.size(); i++) {
            BlockEntity blockEntity = drawn.get(i);
            String where = blockEntity.getBlockPos().toShortString();
            BlockEntityRenderer renderer = renderers.get(blockEntity.getType());
            renderer.submit(states.get(i), new PoseStack(), listing(out, where, null), camera);
        }
        NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.SubmitCustomGeometryEvent(levelState, new PoseStack(),
                listing(out, "world", camera.pos)));
        NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.RenderFrameEvent.Post());
    }

    /**
     * A collector that lists what is submitted into {@code out} (or drops it when {@code out} is
     * null). Block models and items are placed by the centre of what they draw: in pixels from the
     * block's corner, or, with a camera (whose position the poses are relative to), in the world.
     */
    private static SubmitNodeCollector listing(@Nullable List<String> out, String where, @Nullable Vec3 camera) {
        if (out == null) return (pose, x, y, text, shadow, mode, light, color, background, outline) -> {};
        return new SubmitNodeCollector() {
            @Override
            public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean shadow, Font.DisplayMode mode,
                    int light, int color, int background, int outline) {
                Vector3f size = pose.last().pose().getScale(new Vector3f());
                out.add(String.format(Locale.ROOT, "text at %s: \"%s\" %.2f px high, colour %08X", where,
                        FormattedCharSequence.plain(text), size.y * 9 * 16, color));
            }

            @Override
            public void submitBlockModel(PoseStack pose, net.minecraft.client.renderer.rendertype.RenderType renderType,
                    List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts, int[] tints, int light, int overlay, int outline) {
                for (var part : parts) {
                    float[] low = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                    float[] high = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                    for (var quad : part.getQuads(null)) {
                        for (int corner = 0; corner < 4; corner++) {
                            var p = quad.position(corner);
                            low = new float[] {Math.min(low[0], p.x()), Math.min(low[1], p.y()), Math.min(low[2], p.z())};
                            high = new float[] {Math.max(high[0], p.x()), Math.max(high[1], p.y()), Math.max(high[2], p.z())};
                        }
                    }
                    Vec3 centre = low[0] > high[0] ? new Vec3(0.5, 0.5, 0.5)
                            : new Vec3((low[0] + high[0]) / 2, (low[1] + high[1]) / 2, (low[2] + high[2]) / 2);
                    String name = part instanceof net.minecraft.client.renderer.block.dispatch.SimpleModelWrapper model ? model.name() : part.getClass().getSimpleName();
                    out.add("model " + name + " at " + where + ", centre " + place(pose, centre, camera));
                }
            }

            @Override
            public void submitItem(PoseStack pose, net.minecraft.world.item.ItemDisplayContext context, ItemStack stack, int light) {
                out.add("item " + stack + " at " + where + ", centre " + place(pose, Vec3.ZERO, camera));
            }

            @Override
            public <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, PoseStack pose,
                    net.minecraft.client.renderer.rendertype.RenderType renderType, int light, int overlay, int tint,
                    net.minecraft.client.renderer.texture.@Nullable TextureAtlasSprite sprite, int outline) {
                // The model is posed from the state when drawn; listed are its drawn parts that left their rest pose.
                model.setupAnim(state);
                List<String> moved = new ArrayList<>();
                posed("", model.root(), moved);
                out.add(String.format(Locale.ROOT, "entity model %s %s at %s, tint %08X%s", model.getClass().getSimpleName(), renderType.name(), where, tint,
                        moved.isEmpty() ? "" : ": " + String.join(", ", moved)));
            }

            @Override
            public <S> void submitCrumblingOverlay(net.minecraft.client.model.Model<? super S> model, S state, PoseStack pose,
                    net.minecraft.client.renderer.rendertype.RenderType renderType, int light, int overlay, int tint,
                    net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay crumbling) {
                out.add("cracks over " + model.getClass().getSimpleName() + " at " + where + ", stage " + crumbling.progress());
            }

            /** Adds the drawn parts under {@code part} whose pose differs from their rest pose, named by path. */
            private static void posed(String path, net.minecraft.client.model.geom.ModelPart part, List<String> moved) {
                if (!part.visible) return;
                var rest = part.getInitialPose();
                StringBuilder change = new StringBuilder();
                delta(change, "x", part.x - rest.x(), 1);
                delta(change, "y", part.y - rest.y(), 1);
                delta(change, "z", part.z - rest.z(), 1);
                delta(change, "xRot", part.xRot - rest.xRot(), (float) (180 / Math.PI));
                delta(change, "yRot", part.yRot - rest.yRot(), (float) (180 / Math.PI));
                delta(change, "zRot", part.zRot - rest.zRot(), (float) (180 / Math.PI));
                if (!change.isEmpty() && !part.skipDraw) moved.add(path + change);
                part.children().forEach((name, child) -> posed(path.isEmpty() ? name : path + "/" + name, child, moved));
            }

            private static void delta(StringBuilder change, String what, float by, float scale) {
                if (Math.abs(by) > 1.0e-4f) change.append(String.format(Locale.ROOT, " %s%+.1f", what, by * scale));
            }

            @Override
            public void submitCustomGeometry(PoseStack pose, net.minecraft.client.renderer.rendertype.RenderType renderType, CustomGeometryRenderer renderer) {
                int[] vertices = {0};
                java.util.Set<String> colours = new java.util.TreeSet<>();
                renderer.render(pose.last(), new com.mojang.blaze3d.vertex.VertexConsumer() {
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer addVertex(PoseStack.Pose at, float x, float y, float z) { vertices[0]++; return this; }
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer setColor(int argb) { colours.add(String.format("%08X", argb)); return this; }
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer setUv(float u, float v) { return this; }
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer setOverlay(int overlay) { return this; }
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer setLight(int packedLight) { return this; }
                    @Override public com.mojang.blaze3d.vertex.VertexConsumer setNormal(PoseStack.Pose at, float x, float y, float z) { return this; }
                });
                out.add("geometry " + renderType.name() + ": " + vertices[0] + " vertices, colour " + String.join(" ", colours));
            }
        };
    }

    /** Where the pose puts the point: in pixels from the block's corner, or in the world (poses relative to the camera). */
    private static String place(PoseStack pose, Vec3 point, @Nullable Vec3 camera) {
        Vector3f at = pose.last().pose().transformPosition(new Vector3f((float) point.x, (float) point.y, (float) point.z));
        return camera == null ? String.format(Locale.ROOT, "%.1f %.1f %.1f px", at.x * 16, at.y * 16, at.z * 16)
                : String.format(Locale.ROOT, "%.2f %.2f %.2f", at.x + camera.x, at.y + camera.y, at.z + camera.z);
    }

    private Minecraft clientOnly() {
        if (client == null) throw new IllegalStateException("only a client has that");
        return client;
    }

    /** Vivecraft's headset, when Vivecraft is installed. */
    private org.vivecraft.api.client.VRClientAPI headset() {
        clientOnly();
        if (!org.vivecraft.api.client.VRClientAPI.installed()) throw new IllegalStateException("Vivecraft is not installed");
        return org.vivecraft.api.client.VRClientAPI.instance();
    }

    private static boolean hand(String name) {
        return switch (name) {
            case "main" -> true;
            case "off" -> false;
            default -> throw new IllegalArgumentException("hand main or off, not " + name);
        };
    }

    /** {@code hands}: where the VR hands are, what each holds through b7_physik, and the outline it shows. */
    private void hands(List<String> out) {
        var headset = headset();
        out.add("vr " + (headset.isVRActive() ? "on" : "off"));
        for (boolean main : new boolean[] {true, false}) {
            Vec3 at = headset.hand(main);
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "  %s hand at %.2f %.2f %.2f", main ? "main" : "off", at.x, at.y, at.z));
            if (ModList.get().isLoaded("b7_physik")) {
                var held = de.calsator.physik.api.GrabDragApi.held(main);
                line.append(de.calsator.physik.api.GrabDragApi.closed(main) ? ", closed" : ", open");
                if (held != null) line.append(", holding").append(held.getString().isEmpty() ? "" : " \"" + held.getString() + "\"");
                Vec3[] outline = de.calsator.physik.api.GrabDragApi.outline(main);
                if (outline != null && outline.length > 0) {
                    double[] box = {outline[0].x, outline[0].y, outline[0].z, outline[0].x, outline[0].y, outline[0].z};
                    for (Vec3 corner : outline) {
                        box[0] = Math.min(box[0], corner.x);
                        box[1] = Math.min(box[1], corner.y);
                        box[2] = Math.min(box[2], corner.z);
                        box[3] = Math.max(box[3], corner.x);
                        box[4] = Math.max(box[4], corner.y);
                        box[5] = Math.max(box[5], corner.z);
                    }
                    line.append(String.format(Locale.ROOT, ", outline %.2f %.2f %.2f - %.2f %.2f %.2f", box[0], box[1], box[2], box[3], box[4], box[5]));
                }
            }
            out.add(line.toString());
        }
    }

    /**
     * {@code hud}: draws the HUD layers in order, each after its pre event (a cancelled layer is
     * left out), and lists the texts they draw.
     */
    private void hud(List<String> out) {
        Minecraft mc = clientOnly();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (var layer : loader.guiLayers().entrySet()) {
            if (NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.client.event.RenderGuiLayerEvent.Pre(layer.getKey())).isCanceled()) continue;
            int before = graphics.texts().size();
            layer.getValue().render(graphics, mc.getDeltaTracker());
            for (String text : graphics.texts().subList(before, graphics.texts().size())) out.add("  " + layer.getKey() + ": " + text);
        }
        out.add(0, "hud " + (graphics.texts().isEmpty() ? "empty" : graphics.texts().size() + " texts"));
    }

    /** The client reloads its resources: the language table from the mods' files and the resource packs. */
    private void reloadResources() {
        List<net.minecraft.server.packs.PackResources> opened = new ArrayList<>();
        for (var pack : loader.resourcePacks()) opened.addAll(pack.open());
        net.minecraft.locale.Language.reload(clientOnly().options.languageCode, opened);
    }

    /** {@code resourcepacks}: the client resource packs the mods added and what each serves now. */
    private void resourcePacks(List<String> out) {
        clientOnly();
        out.add("resource packs " + loader.resourcePacks().size());
        for (var pack : loader.resourcePacks()) {
            var config = pack.selectionConfig();
            out.add("  " + pack.getId() + " \"" + pack.location().title().getString() + "\" (" + pack.location().source() + (config.required() ? ", required, " : ", ")
                    + config.defaultPosition().name().toLowerCase(Locale.ROOT) + "): " + pack.metadata().description().getString());
            for (var resources : pack.open()) {
                for (String namespace : new java.util.TreeSet<>(resources.getNamespaces(net.minecraft.server.packs.PackType.CLIENT_RESOURCES))) {
                    resources.listResources(net.minecraft.server.packs.PackType.CLIENT_RESOURCES, namespace, "lang", (id, opener) -> out.add("    serves " + id));
                }
            }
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
            if (org.vivecraft.api.client.VRClientAPI.installed()) {
                for (String pulse : org.vivecraft.api.client.VRClientAPI.instance().takePulses()) out.add("[haptic] " + pulse);
            }
            if (client.player.swung != null) {
                out.add("[swing] " + (client.player.swung == InteractionHand.MAIN_HAND ? "main hand" : "off hand"));
                client.player.swung = null;
            }
            out.addAll(client.getConnection().takeMessages());
            Screen screen = client.gui.screen();
            if (screen != shownScreen) {
                out.add(screen == null ? "[screen] closed" : "[screen] opened " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
                shownScreen = screen;
            }
        }
    }
}
