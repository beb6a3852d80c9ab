package de.ixvenia.dtcfurniture.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.calsator.furniture.port263.NativeMouse;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcfurniture.Config;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.block.StorageBlock;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.motion.OpeningGeometry;
import de.ixvenia.dtcfurniture.motion.PartClearance;
import de.ixvenia.dtcfurniture.network.MovePartPayload;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Grabbing, dragging and throwing of furniture parts and vanilla openings (doors, trapdoors, fence gates).
 *
 * A short click opens/closes as before; holding and moving the mouse (or the VR hand) drags the part
 * along its axis or around its hinge. On release the part either keeps gliding with the measured
 * velocity, slowed by friction, or is set to its current position.
 */
public final class GrabController {

    // ==================== Targets ====================

    /** A part that can be grabbed and thrown, either of a furniture block or a vanilla opening. */
    private abstract static class Target {
        final BlockPos pos;
        final int part;
        final PartSpec spec;
        final int turns;

        Target(BlockPos pos, int part, PartSpec spec, int turns) {
            // Targets outlive the lookup, and positions from BlockPos.betweenClosed are mutable,
            // so a fixed copy is kept.
            this.pos = pos.immutable();
            this.part = part;
            this.spec = spec;
            this.turns = turns;
        }

        abstract boolean valid(ClientLevel level);
        abstract float startOpen(ClientLevel level);
        abstract float limit(ClientLevel level, float start);
        /** Shows the live progress 0..1 on the client. */
        abstract void show(ClientLevel level, float progress);
        abstract void letGo(ClientLevel level);
        abstract void click(Minecraft minecraft, @Nullable BlockHitResult hit);

        void send(int openness, float speed, int style) {
            ClientPacketDistributor.sendToServer(new MovePartPayload(pos, part, openness, speed, style), new CustomPacketPayload[0]);
        }

        boolean same(Target other) {
            return other.pos.equals(pos) && other.part == part;
        }
    }

    /** A furniture part, chosen by where the block was hit when grabbing. */
    private static final class FurnitureTarget extends Target {

        FurnitureTarget(StorageBlockEntity blockEntity, int part) {
            super(blockEntity.getBlockPos(), part, blockEntity.partSpecs().get(part), FurnitureBlock.turns(blockEntity.getBlockState()));
        }

        private @Nullable StorageBlockEntity be(ClientLevel level) {
            return level.getBlockEntity(pos) instanceof StorageBlockEntity storageBlockEntity
                    && storageBlockEntity.partCount() > part ? storageBlockEntity : null;
        }

        @Override
        boolean valid(ClientLevel level) {
            return be(level) != null;
        }

        @Override
        float startOpen(ClientLevel level) {
            StorageBlockEntity be = be(level);
            // a closed block starts at 0
            if (be == null || !be.getBlockState().getValue(FurnitureProps.OPEN)) return 0.0F;
            // Use the stored openness (0..255) only when there is no live visual value yet; 128
            // gives about 0.50. Otherwise the visual value is kept, so a part that is still
            // animating is grabbed where it is drawn.
            return !(be.visual[part] > 0.0F) && be.openness(part) != 0 ? be.openness(part) / 255.0F : be.visual[part];
        }

        @Override
        float limit(ClientLevel level, float start) {
            // The limit is never below the start, so a part that is already opened past its
            // current clearance is not pulled back when grabbed. A clearance of 204 gives a limit
            // of 0.8.
            return Math.max(start, PartClearance.maxOpenness(level, pos, level.getBlockState(pos), spec) / 255.0F);
        }

        @Override
        void show(ClientLevel level, float progress) {
            StorageBlockEntity be = be(level);
            if (be != null) {
                be.locallyHeldPart = part;
                be.visual[part] = progress;
            }
        }

        @Override
        void letGo(ClientLevel level) {
            StorageBlockEntity be = be(level);
            if (be != null) be.locallyHeldPart = -1;
        }

        @Override
        void click(Minecraft minecraft, @Nullable BlockHitResult hit) {
            // Plain click: openness and speed are 0, style bit 2, plus bit 4 while sneaking.
            send(0, 0.0F, 2 | (minecraft.player.isSecondaryUseActive() ? 4 : 0));
        }
    }

    /** A vanilla door, trapdoor or fence gate, moved around its hinge. */
    private static final class VanillaTarget extends Target {

        VanillaTarget(BlockPos pos, OpeningGeometry.Hinge hinge) {
            // Vanilla openings use part -1 and no turns; isGlidingOpening looks them up by that
            // -1.
            super(pos, -1, spec(hinge), 0);
        }

        static PartSpec spec(OpeningGeometry.Hinge hinge) {
            // The hinge point is in blocks and is scaled to sixteenths like furniture specs. The
            // full swing is 90 degrees, with the hinge sign giving the direction.
            return new PartSpec(0, false, hinge.axis(), 0.0F,
                    new float[]{(float) hinge.px() * 16.0F, (float) hinge.py() * 16.0F, (float) hinge.pz() * 16.0F},
                    90.0F * hinge.sign(), 0, 0, new double[]{0.0, 0.0, 0.0, 16.0, 16.0, 16.0}, null, new double[0][]);
        }

        @Override
        boolean valid(ClientLevel level) {
            return OpeningGeometry.handOpenable(level.getBlockState(pos));
        }

        @Override
        float startOpen(ClientLevel level) {
            return ClientOpenings.current(pos, level.getBlockState(pos));
        }

        @Override
        float limit(ClientLevel level, float start) {
            return 1.0F;
        }

        @Override
        void show(ClientLevel level, float progress) {
            ClientOpenings.hold(pos, progress);
        }

        @Override
        void letGo(ClientLevel level) {
            ClientOpenings.release(pos);
        }

        @Override
        void click(Minecraft minecraft, @Nullable BlockHitResult hit) {
            // Each hand is tried in turn. The loop stops at the first success, or at any result
            // other than PASS.
            if (hit == null || minecraft.gameMode == null) return;
            for (InteractionHand hand : InteractionHand.values()) {
                InteractionResult result = minecraft.gameMode.useItemOn(minecraft.player, hand, hit);
                if (result instanceof InteractionResult.Success success) {
                    if (success.swingSource() == InteractionResult.SwingSource.PREDICTED) minecraft.player.swing(hand, SwingAnimation.DEFAULT, false);
                    return;
                }
                if (result != InteractionResult.PASS) return;
            }
        }
    }

    /** A thrown part still moving towards its stop. */
    private static final class Glide {
        Target target;
        float value;
        float velocity;   // openness per second
        float limit = 1.0F;
    }

    // ==================== Session ====================

    private static final class Session {
        Target target;
        @Nullable BlockHitResult hit;       // used for the click when the part was not dragged
        long start;
        float startOpen, current;
        Vec3 grab;                        // grab point in world space
        Vec3 axis, pivot;                 // movement axis and pivot in world space
        boolean dragging, vr, raw;        // raw = started from the mouse button event, held state is polled
        long lastSend;
        float lastSent = -1.0F, startPitch, limit = 1.0F;
        final ArrayDeque<float[]> history = new ArrayDeque<>();   // [seconds, value]
    }

    private static @Nullable Session session;
    private static final List<Glide> GLIDES = new ArrayList<>();
    /** Whether the use button, whose press was swallowed, is still held. */
    private static boolean rawDown;
    /** Until this time the next use-key interaction is a replayed click and passes through. */
    private static long replayUntil;
    /** Mouse button whose press started the current raw session. */
    private static int rawButton = -1;
    /** Lets tests treat the mouse button as held. */
    static boolean testHeld;
    /** Last state of the VR use button, for press detection. */
    private static boolean vrUseWasDown;

    private GrabController() {}

    /** What is grabbed at the hit point: a furniture part, a vanilla opening or nothing. */
    private static @Nullable Target pick(Minecraft minecraft, BlockHitResult hit) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        BlockPos pos = hit.getBlockPos();
        if (player.getMainHandItem().is((Item) ModRegistry.WRENCH.get())) return null;
        if (player.isSecondaryUseActive() && !player.getMainHandItem().isEmpty()) return null;
        if (level.getBlockEntity(pos) instanceof StorageBlockEntity be && be.partCount() > 0) {
            BlockState state = level.getBlockState(pos);
            if (isSpecialSpot(state, hit)) return null;
            int part = StorageBlock.partAt(state, be.partSpecs(), pos, hit.getLocation(), be);
            return new FurnitureTarget(be, part);
        }
        return vanillaTarget(level, pos, hit.getLocation(), player.getDirection());
    }

    /** Vanilla target, only when the opening has a hinge. */
    private static @Nullable Target vanillaTarget(ClientLevel level, BlockPos pos, Vec3 hitPoint, Direction eye) {
        BlockState state = level.getBlockState(pos);
        if (!OpeningGeometry.handOpenable(state)) return null;
        BlockPos origin = OpeningGeometry.canonical(state, pos);
        BlockState at = level.getBlockState(origin);
        OpeningGeometry.Hinge hinge;
        if (OpeningGeometry.kind(at) == OpeningGeometry.Kind.GATE) {
            BlockState opened = OpeningGeometry.gateOpenedBy(at, eye);
            Direction span = OpeningGeometry.gateSpan(opened);
            // The sign of the hit offset from the block centre, measured along the gate span,
            // picks the half. A hit exactly on the centre counts as the left side.
            boolean leftSide = (hitPoint.x - origin.getX() - 0.5) * span.getStepX()
                    + (hitPoint.z - origin.getZ() - 0.5) * span.getStepZ() >= 0.0;
            hinge = OpeningGeometry.gateHalf(opened, leftSide);
        } else {
            hinge = OpeningGeometry.hinge(at);
        }
        return hinge == null ? null : new VanillaTarget(origin, hinge);
    }

    /** Whether exactly this part is currently gliding after a throw. */
    public static boolean isGliding(BlockPos pos, int part) {
        for (Glide glide : GLIDES)
            if (glide.target.pos.equals(pos) && glide.target.part == part) return true;
        return false;
    }

    /** Whether the vanilla opening at this position is gliding. */
    public static boolean isGlidingOpening(BlockPos origin) {
        return isGliding(origin, -1);
    }

    // ==================== Click swallowing ====================

    /** Swallows the press of the use button when it starts a grab, and tracks its release. */
    static void onMouse(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        InputConstants.Key primary = Bruecke.keyMappingKey(minecraft.options.keyUse);
        // Only react when the use key is bound to this very mouse button.
        if (primary.getType() != InputConstants.Type.MOUSE || primary.getValue() != event.getButton()) return;
        // 0 = release, 1 = press
        if (event.getAction() == 0) {
            // A release always clears the held flag, with or without a session.
            rawDown = false;
            return;
        }
        if (event.getAction() != 1 || session != null
                || minecraft.gui.screen() != null || minecraft.player == null || minecraft.level == null
                || minecraft.player.isSpectator() || minecraft.player.isUsingItem()) return;
        // items placed in furniture take precedence over grabbing
        ContentsClient.Aim aimed = itemAimed(minecraft);
        if (aimed != null) {
            // The press is cancelled so that vanilla use does not also run on the same click.
            event.setCanceled(true);
            GrabVr.take(aimed);
            return;
        }
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        Target target = pick(minecraft, hit);
        if (target != null) {
            event.setCanceled(true);
            rawDown = true;
            rawButton = event.getButton();
            begin(target, hit, hit.getLocation(), false, true);
        }
    }

    /** Intercepts the use key interaction for items and grabbable targets. */
    static void onInteraction(InputEvent.InteractionKeyMappingTriggered triggered) {
        if (!triggered.isUseItem()) return;
        // a replayed click passes through once
        if (System.nanoTime() < replayUntil) {
            replayUntil = 0;
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;
        if (session == null && !minecraft.player.isSpectator()) {
            ContentsClient.Aim aimed = itemAimed(minecraft);
            if (aimed != null) {
                triggered.setCanceled(true);
                triggered.setSwingHand(false);
                GrabVr.take(aimed);
                return;
            }
        }
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        Target target = pick(minecraft, hit);
        if (target == null) return;
        triggered.setCanceled(true);
        triggered.setSwingHand(false);
        // While a grab is running, the interaction is still swallowed, but no second session
        // starts.
        if (session != null) return;
        // in VR the hand position is the grab point when available
        Vec3 handHit = GrabVr.vr() && Config.CLIENT.vrGrab.get() ? GrabVr.hand(true) : null;
        begin(target, hit, handHit != null ? handHit : hit.getLocation(), handHit != null, false);
    }

    /** Item aimed at, by the VR hand first, otherwise along the eye ray. */
    private static ContentsClient.@Nullable Aim itemAimed(Minecraft minecraft) {
        if (GrabVr.vr()) {
            Vec3 handPoint = GrabVr.hand(true);
            if (handPoint != null) {
                ContentsClient.Aim near = ContentsClient.nearHand(minecraft, handPoint);
                if (near != null) return near;
            }
        }
        Vec3 eye = minecraft.player.getEyePosition();
        return ContentsClient.pick(minecraft, eye, eye.add(minecraft.player.getViewVector(1.0F).scale(minecraft.player.blockInteractionRange())));
    }

    /** Stove panel area, which is not grabbed. */
    private static boolean isSpecialSpot(BlockState state, BlockHitResult hit) {
        if (!(state.getBlock() instanceof FurnitureBlock block) || !"stove".equals(block.spec().kind)) return false;
        Vec3 model = StorageBlock.toModel(state, hit.getLocation().subtract(hit.getBlockPos().getX(),
                hit.getBlockPos().getY(), hit.getBlockPos().getZ()));
        // The bounds are in model space after the block rotation is undone, so the panel spot
        // moves with the block's facing.
        return model.y > 0.7375 && model.y < 0.8875 && model.z > 0.84375;
    }

    // ==================== Tick ====================

    private static void begin(Target target, @Nullable BlockHitResult hit, Vec3 grab, boolean vr, boolean raw) {
        Minecraft minecraft = Minecraft.getInstance();
        PartSpec spec = target.spec;
        Session session = new Session();
        session.target = target;
        session.hit = hit;
        session.start = System.nanoTime();
        session.startOpen = target.startOpen(minecraft.level);
        session.current = session.startOpen;
        session.limit = target.limit(minecraft.level, session.startOpen);
        session.grab = grab;
        session.vr = vr;
        session.raw = raw;
        session.startPitch = minecraft.player.getXRot();
        // Each turn rotates the block by -90 degrees around Y. The axis and the pivot are rotated
        // about the block centre, so x and z are shifted by half a block before the rotation and
        // back after it.
        Matrix4f turns = new Matrix4f().rotateY((float) Math.toRadians(-90.0 * target.turns));
        org.joml.Vector3f axis = switch (spec.axis()) {
            case 'x' -> new org.joml.Vector3f(1, 0, 0);
            case 'y' -> new org.joml.Vector3f(0, 1, 0);
            default -> new org.joml.Vector3f(0, 0, 1);
        };
        turns.transformDirection(axis);
        session.axis = new Vec3(axis.x, axis.y, axis.z);
        org.joml.Vector3f pivot = new org.joml.Vector3f(spec.pivot()[0] / 16f - 0.5f, spec.pivot()[1] / 16f, spec.pivot()[2] / 16f - 0.5f);
        turns.transformDirection(pivot);
        session.pivot = new Vec3(target.pos.getX() + 0.5 + pivot.x, target.pos.getY() + pivot.y, target.pos.getZ() + 0.5 + pivot.z);
        GrabController.session = session;
        // A glide of the same part would fight with the new drag, so it is dropped.
        GLIDES.removeIf(glide -> glide.target.same(target));
        if (vr) GrabVr.pulse(true, 0.03F);
    }

    static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            session = null;
            GLIDES.clear();
            rawDown = false;
            return;
        }
        tickGlides(minecraft.level);
        if (session == null) {
            tryVrGrab(minecraft);
            return;
        }
        Session data = session;
        Target target = data.target;
        if (!target.valid(minecraft.level)
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(target.pos)) > 49.0) {
            // target gone or out of reach: release without a throw
            target.letGo(minecraft.level);
            session = null;
            return;
        }
        // A raw session counts as held only while the swallowed press has not been released, no
        // screen is open and the button still polls as down.
        boolean held = data.raw
                ? (rawDown && minecraft.gui.screen() == null && mouseDown(minecraft))
                : GrabVr.down(minecraft.options.keyUse);
        long now = System.nanoTime();
        float progress = Math.clamp(data.startOpen + delta(data, minecraft), 0.0F, data.limit);
        long held_ms = (now - data.start) / 1_000_000;
        // A raw session becomes a drag only through movement above 0.05. Other sessions also
        // become a drag after being held longer than clickMillis.
        if (!data.dragging && (Math.abs(progress - data.startOpen) > 0.05F
                || (!data.raw && held_ms > Config.CLIENT.clickMillis.get()))) {
            // If the system property is anything other than "true" (case ignored), drags happen
            // only in VR, and every release counts as a click.
            data.dragging = true & (Boolean.parseBoolean(System.getProperty("b7.moebel.physisch", "true"))
                    | GrabVr.vr());
        }
        if (data.dragging) {
            // Checking the change since the last tick makes the pulse fire on reaching an end, not
            // on every tick spent there.
            if (data.vr && (progress <= 0.001F || progress >= 0.999F) && Math.abs(progress - data.current) > 0.02F)
                GrabVr.pulse(true, 0.02F);   // haptic feedback at the ends
            data.current = progress;
            target.show(minecraft.level, progress);
            data.history.addLast(new float[]{(now - data.start) / 1_000_000_000f, progress});
            while (data.history.size() > 6) data.history.removeFirst();
            // stream the position to the server at most every 90 ms
            if (now - data.lastSend > 90_000_000L && Math.abs(progress - data.lastSent) > 0.004F) {
                // 0..1 is sent on the 0..255 scale; 0.5 becomes 128.
                target.send(Math.round(progress * 255), 0.0F, 0);
                data.lastSend = now;
                data.lastSent = progress;
            }
        }
        if (held) return;
        session = null;
        if (!data.dragging) {
            // released without dragging: treat as a click
            target.letGo(minecraft.level);
            // Furniture parts send their own click packet. Other blocks need the swallowed vanilla
            // use, so it is replayed through the key mapping.
            if (data.raw && !(target instanceof FurnitureTarget)) {
                // the press was swallowed, so replay it as a vanilla click
                replayUntil = now + 500_000_000L;
                KeyMapping.click(Bruecke.keyMappingKey(minecraft.options.keyUse));
                return;
            }
            // The swallowed press never swung the arm, so the swing is done here.
            if (data.raw) minecraft.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
            target.click(minecraft, data.hit);
            return;
        }
        float thrown = velocity(data);
        // A throw needs more than 0.35 openness per second. It is capped at 8 per second, which is
        // a full range in 1/8 s.
        if (Config.CLIENT.glide.get() && Math.abs(thrown) > 0.35F) {
            Glide glide = new Glide();
            glide.target = target;
            glide.value = data.current;
            glide.velocity = Math.clamp(thrown, -8.0F, 8.0F);
            glide.limit = data.limit;
            GLIDES.add(glide);
        } else {
            // no real throw: set the part at its current position
            var newness = Math.round(data.current * 255);
            // Style 1 places the part. The measured velocity goes along even though it is below
            // the throw threshold.
            target.send(newness, thrown, 1);
            target.letGo(minecraft.level);
        }
    }

    /** Polls the real mouse button state. */
    private static boolean mouseDown(Minecraft minecraft) {
        // Without a known button, the press counts as held.
        return testHeld || rawButton < 0 || NativeMouse.down(rawButton);
    }

    /** Whether a grab or a throw is in progress. */
    static boolean busy() {
        return session != null || !GLIDES.isEmpty();
    }

    private static float velocity(Session data) {
        if (data.history.size() < 2) return 0.0F;
        float[] oldest = data.history.getFirst();
        float[] newest = data.history.getLast();
        float seconds = newest[0] - oldest[0];
        // Guards against dividing by a near-zero time span.
        if (seconds <= 0.001F) return 0.0F;
        return (newest[1] - oldest[1]) / seconds;
    }

    /**
     * Advances thrown parts by one tick with exponential friction. A part stops at 0, at its limit or
     * when it gets too slow; then its final position and speed are sent to the server.
     */
    private static void tickGlides(ClientLevel level) {
        // One client tick at 20 ticks per second.
        float dt = 0.05F;
        double friction = Config.CLIENT.friction.get();
        Iterator<Glide> iterator = GLIDES.iterator();
        while (iterator.hasNext()) {
            Glide glide = iterator.next();
            if (!glide.target.valid(level)) {
                glide.target.letGo(level);
                iterator.remove();
                continue;
            }
            float before = glide.value;
            glide.value += glide.velocity * dt;
            // Friction is applied per tick. A friction of 2 multiplies the velocity by exp(-0.1),
            // about 0.905, each tick.
            glide.velocity *= (float) Math.exp(-friction * dt);
            boolean atRest = false;
            float hit = 0.0F;
            // Reaching closed records the remaining speed as the impact.
            if (glide.value <= 0.0F) {
                hit = Math.abs(glide.velocity);
                glide.value = 0.0F;
                atRest = true;
            } else if (glide.value >= glide.limit) {
                glide.value = glide.limit;
                atRest = true;
            } else if (Math.abs(glide.velocity) < 0.08F) {
                atRest = true;
            }
            glide.target.show(level, glide.value);
            if (atRest) {
                // when closed, send the impact speed as a negative value
                float slam = glide.value == 0.0F ? -Math.max(hit, Math.abs((glide.value - before) / dt)) : glide.velocity;
                glide.target.send(Math.round(glide.value * 255), slam, 1);
                glide.target.letGo(level);
                iterator.remove();
            }
        }
    }

    private static float delta(Session data, Minecraft minecraft) {
        Vec3 handPoint = null;
        if (data.vr) handPoint = GrabVr.hand(true);
        LocalPlayer ply = minecraft.player;
        PartSpec spec = data.target.spec;
        if (handPoint == null) {
            handPoint = rayPoint(data, ply.getEyePosition(), ply.getViewVector(1.0F));
            if (handPoint == null) {
                // fallback: the change in camera pitch drives the part
                float cameraAngle = (ply.getXRot() - data.startPitch) / 45.0F;
                return spec.slide() ? cameraAngle : cameraAngle * Math.signum(spec.maxAngle());
            }
        }
        // The distance along the axis is in blocks, and 16 turns it into sixteenths. Dividing by
        // travel (at least 1) gives progress. With a travel of 8, a move of 0.25 blocks gives 4/8
        // = 0.5.
        if (spec.slide()) return (float) (handPoint.subtract(data.grab).dot(data.axis) * 16.0 / Math.max(1.0, spec.travel()));
        // angle around the axis between the grab point and the current point
        Vec3 start = flat(data.grab.subtract(data.pivot), data.axis);
        Vec3 now = flat(handPoint.subtract(data.pivot), data.axis);
        // Close to the hinge line the angle is undefined, so there is no movement.
        if (start.lengthSqr() < 1.0E-4 || now.lengthSqr() < 1.0E-4) return 0.0F;
        // This is the signed angle from the start to the current point around the axis, -180..180.
        // A maxAngle of 90 turns 45 degrees into 0.5.
        double degrees = Math.toDegrees(Math.atan2(data.axis.dot(start.cross(now)), start.dot(now)));
        return (float) (degrees / spec.maxAngle());
    }

    /**
     * Removes the part of the vector along the axis; the axis must be unit length.
     */
    private static Vec3 flat(Vec3 vector, Vec3 axis) {
        return vector.subtract(axis.scale(vector.dot(axis)));
    }

    /**
     * Intersects the aiming ray with the plane through the grab point: for slides the plane contains
     * the slide axis and faces the viewer, for hinged parts it is perpendicular to the hinge axis.
     * Returns null when the ray is too flat or the hit is behind or too far away.
     */
    private static @Nullable Vec3 rayPoint(Session data, Vec3 eye, Vec3 ray) {
        Vec3 against;
        if (data.target.spec.slide()) {
            // Once the axis part is removed from the ray, the rest is the plane normal. A
            // remainder of length below 0.2 means the view is nearly along the slide.
            Vec3 movement = ray.subtract(data.axis.scale(ray.dot(data.axis)));
            if (movement.lengthSqr() < 0.04) return null;
            against = movement.normalize();
        } else {
            against = data.axis;
        }
        double toward = ray.dot(against);
        // The ray runs almost parallel to the plane, so the hit would jump far.
        if (Math.abs(toward) < 0.08) return null;
        double distance = data.grab.subtract(eye).dot(against) / toward;
        // The hit must be in front of the eye and at most 8 ray lengths away.
        if (distance < 0.0 || distance > 8.0) return null;
        return eye.add(ray.scale(distance));
    }

    // ============ VR grab ============

    /**
     * VR: while the use button is held, a handle or vanilla opening within reach of the hand is grabbed
     * and dragged by the hand. Items near the hand are taken instead, once per press.
     */
    private static void tryVrGrab(Minecraft minecraft) {
        boolean down = GrabVr.down(minecraft.options.keyUse);
        // The previous state is updated before the config check, so a press is detected correctly
        // even while VR grabbing is off.
        boolean pressed = down && !vrUseWasDown;
        vrUseWasDown = down;
        if (!Config.CLIENT.vrGrab.get() || !down || !GrabVr.vr()) return;
        Vec3 hand = GrabVr.hand(true);
        if (hand == null) return;
        ContentsClient.Aim aim = ContentsClient.nearHand(minecraft, hand);
        if (aim != null) {
            if (pressed) {
                GrabVr.take(aim);
                GrabVr.pulse(true, 0.02F);
            }
            return;
        }
        // search the blocks around the hand
        BlockPos base = BlockPos.containing(hand);
        // The 3x3x3 blocks around the hand are searched; the first match found is grabbed.
        for (BlockPos candidate : BlockPos.betweenClosed(base.offset(-1, -1, -1), base.offset(1, 1, 1))) {
            if (!(minecraft.level.getBlockEntity(candidate) instanceof StorageBlockEntity be) || be.partCount() <= 0) {
                // vanilla opening, tested at its current opening state
                BlockState state = minecraft.level.getBlockState(candidate);
                if (!OpeningGeometry.handOpenable(state)) continue;
                BlockPos origin = OpeningGeometry.canonical(state, candidate);
                BlockState current = minecraft.level.getBlockState(origin);
                // The leaf is tested where it is currently drawn, widened by 0.08.
                AABB bounds = leafBox(current, origin, ClientOpenings.current(origin, current));
                if (bounds == null || !bounds.inflate(0.08).contains(hand)) continue;
                Target vanilla = vanillaTarget(minecraft.level, candidate, hand, minecraft.player.getDirection());
                if (vanilla != null) {
                    begin(vanilla, null, hand, true, false);
                    // Hand grabs are drags from the start, so releasing them never becomes a
                    // click.
                    session.dragging = true;
                    return;
                }
                continue;
            }
            BlockState state = minecraft.level.getBlockState(candidate);
            List<PartSpec> specs = be.partSpecs();
            for (int part = 0; part < specs.size(); part++) {
                double[] handle = specs.get(part).handle();
                // Block position, then the rotation about the block centre, then the part's own
                // motion at its drawn progress, so the handle box follows the moved part.
                Matrix4f matrix = new Matrix4f().translate(candidate.getX(), candidate.getY(), candidate.getZ())
                        .mul(new Matrix4f().translate(0.5f, 0, 0.5f)
                                .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state)))
                                .translate(-0.5f, 0, -0.5f))
                        .mul(specs.get(part).motion(be.visual[part]));
                Vector3f low = matrix.transformPosition(new Vector3f((float) handle[0] / 16, (float) handle[1] / 16, (float) handle[2] / 16));
                Vector3f high = matrix.transformPosition(new Vector3f((float) handle[3] / 16, (float) handle[4] / 16, (float) handle[5] / 16));
                // AABB orders each min and max itself, so corners swapped by the rotation still
                // give a valid box.
                if (new AABB(low.x, low.y, low.z, high.x, high.y, high.z).inflate(0.06).contains(hand)) {
                    begin(new FurnitureTarget(be, part), null, hand, true, false);
                    session.dragging = true;
                    return;
                }
            }
        }
    }

    /** Box of a vanilla opening's leaf at the given opening state, in world space. */
    private static @Nullable AABB leafBox(BlockState state, BlockPos pos, float offset) {
        // Gates are tested with their whole block.
        if (OpeningGeometry.kind(state) == OpeningGeometry.Kind.GATE) return new AABB(pos);
        OpeningGeometry.Hinge hinge = OpeningGeometry.hinge(state);
        if (hinge == null) return null;
        // The shape is taken closed and at the origin, so the box is the block-local leaf before
        // any motion. The hinge motion then applies the opening.
        VoxelShape shape = state.setValue(BlockStateProperties.OPEN, false)
                .getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        if (shape.isEmpty()) return null;
        AABB box = shape.bounds();
        // Doors also cover the block above.
        if (state.getBlock() instanceof DoorBlock) box = box.expandTowards(0.0, 1.0, 0.0);
        Matrix4f matrix = hinge.motion(offset);
        Vector3f low = matrix.transformPosition(new Vector3f((float) box.minX, (float) box.minY, (float) box.minZ));
        Vector3f high = matrix.transformPosition(new Vector3f((float) box.maxX, (float) box.maxY, (float) box.maxZ));
        return new AABB(low.x, low.y, low.z, high.x, high.y, high.z).move(pos);
    }
}
