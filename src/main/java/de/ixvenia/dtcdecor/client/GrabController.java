package de.ixvenia.dtcdecor.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.calsator.furniture.port263.NativeMouse;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcdecor.furniture.Clearance;
import de.ixvenia.dtcdecor.furniture.FurnitureBlock;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;
import de.ixvenia.dtcdecor.furniture.FurnitureData;
import de.ixvenia.dtcdecor.furniture.MovePartPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Client-side grab handling for movable furniture parts: a short click toggles the part, holding the use button
 * (mouse or VR hand) drags it along the cursor/hand — slide joints along their axis, hinges about their pivot.
 * Releasing with enough speed lets the part glide on with friction before the value is committed to the server.
 * With <tt>b7.moebel.physisch=false</tt> dragging is only used in VR.
 */
public final class GrabController {

    private GrabController() {}

    private static final long CLICK_NANOS = 220_000_000L;
    private static final double FRICTION = 9.0; // per second

    // ---- mouse grab ----
    /** Whether the mouse button that started the current grab is still considered down, and which button it was. */
    private static boolean rawDown;
    private static int rawButton = -1;

    /** Test hook: treats the grab button as held. */
    public static boolean testHeld;

    private static @Nullable Session session;
    private static final List<Glide> GLIDES = new ArrayList<>();
    private static boolean useWasDown;

    private static boolean mouseDown(Minecraft mc) {
        // No recorded button, or the test hook, counts as held.
        return testHeld || rawButton < 0 || NativeMouse.down(rawButton);
    }

    /** Whether the given part is currently gliding after a throw. */
    public static boolean isGliding(BlockPos pos, int part) {
        for (Glide g : GLIDES) {
            if (g.pos.equals(pos) && g.part == part) return true;
        }
        return false;
    }

    /**
     * useWasDown and rawButton are left unchanged here.
     */
    static void reset() {
        session = null;
        GLIDES.clear();
        rawDown = false;
    }

    public static void onMouse(InputEvent.MouseButton.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        // Only the mouse button bound to "use" is handled here.
        InputConstants.Key key = Bruecke.keyMappingKey(mc.options.keyUse);
        if (key.getType() != InputConstants.Type.MOUSE || key.getValue() != e.getButton()) return;
        // GLFW action 0 is release and 1 is press. Repeat events are dropped by the check below.
        if (e.getAction() == 0) {
            // Button released: the tick ends the drag.
            rawDown = false;
            return;
        }
        LocalPlayer player = mc.player;
        if (e.getAction() != 1
                || session != null
                || mc.gui.screen() != null
                || player == null
                || mc.level == null
                || player.isSpectator()
                // A drawn bow or similar keeps the click.
                || player.isUsingItem()
                || GrabVr.vr()
                // Shift+click with an item in hand stays a vanilla interaction.
                || player.isSecondaryUseActive() && !player.getMainHandItem().isEmpty()) return;

        ContentsClient.Aim aim = ContentsClient.aim(mc);
        if (aim != null) {
            e.setCanceled(true);
            GrabVr.take(aim);
            player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
            return;
        }

        Pick p = pickRay(mc, player.getEyePosition(), player.getViewVector(1), player.blockInteractionRange());
        if (p != null) {
            e.setCanceled(true);
        } else {
            // Fall back to the furniture block under the cursor.
            if (!(mc.hitResult instanceof BlockHitResult bhr) || bhr.getType() != HitResult.Type.BLOCK) return;
            if (!(mc.level.getBlockEntity(bhr.getBlockPos()) instanceof FurnitureBlockEntity slab) || slab.data() == null || slab.partCount() == 0)
                return;
            // A block item in hand places the block as usual.
            if (player.getMainHandItem().getItem() instanceof net.minecraft.world.item.BlockItem) return;
            int part = FurnitureBlock.nearestPart(slab, bhr.getBlockPos(), bhr.getLocation());
            e.setCanceled(true);
            if (slab.data().parts().get(part).moves()) {
                // Movable part: drag it directly
                p = new Pick(slab, part, 0, bhr.getLocation(), bhr.getLocation().distanceTo(player.getEyePosition()));
            } else {
                // Fixed part: let the server handle the click
                ClientPacketDistributor.sendToServer(
                        new MovePartPayload(
                                slab.getBlockPos(),
                                part,
                                0,
                                0,
                                2 | (player.isSecondaryUseActive() ? 4 : 0)),
                        new CustomPacketPayload[0]);
                player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
                return;
            }
        }
        rawDown = true;
        rawButton = e.getButton(); // the drag follows this physical button via NativeMouse
        begin(mc, p, p.point, false);
        // raw is set only if begin actually created a session, which it does not when data is
        // null.
        if (session != null) session.raw = true;
    }

    /** Use key on a furniture part starts a grab; the conditions mirror onMouse. */
    static void onInteraction(InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem() || e.getHand() != InteractionHand.MAIN_HAND) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.gui.screen() != null) return;
        if (session != null) {
            e.setCanceled(true);
            e.setSwingHand(false);
            return; // a grab is running: swallow repeated use
        }
        // Only a fresh press starts a grab, so a held key repeating the use action does not start
        // another one.
        if (useWasDown || player.isSecondaryUseActive() && !player.getMainHandItem().isEmpty()) return; // building shortcut → block path

        // Order: contents, then hand touch / ray to a part.
        Vec3 hand = GrabVr.vr() ? GrabVr.hand(true) : null;
        ContentsClient.Aim reward = hand != null ? ContentsClient.touch(mc, hand) : ContentsClient.aim(mc);
        if (reward != null) {
            e.setCanceled(true);
            e.setSwingHand(true);
            GrabVr.take(reward);
            if (hand != null) GrabVr.pulse(true, 0.02f);
            return;
        }

        Pick p = hand != null ? pickHand(level, hand) : null;
        if (p == null && hand != null && mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS) {
            net.minecraft.world.phys.Vec3 ink = mc.hitResult.getLocation();
            // Skips the ray when the hand is at the aimed point, where normalize would have no
            // direction.
            if (ink.distanceToSqr(hand) > 1e-6)
                p = pickRay(
                        mc, hand, ink.subtract(hand).normalize(), hand.distanceTo(ink) + 0.5); // ray from the hand towards the aimed point
        }
        if (p == null && hand == null)
            p = pickRay(mc, player.getEyePosition(), player.getViewVector(1), player.blockInteractionRange());
        if (p == null) return; // nothing grabbed → normal block interaction
        e.setCanceled(true);
        e.setSwingHand(false);
        begin(mc, p, hand != null ? hand : p.point, hand != null);
    }

    /** Starts a drag session; running glides are committed first. */
    private static void begin(Minecraft mc, Pick p, Vec3 grab, boolean vr) {
        FurnitureBlockEntity be = p.be;
        FurnitureData.Furniture data = be.data();
        if (data == null) return;
        // Running glides are committed at their current value with zero velocity before the new
        // session takes over.
        for (Glide g : GLIDES) {
            send(g.pos, g.part, g.value, 0, 1);
            if (mc.level.getBlockEntity(g.pos) instanceof FurnitureBlockEntity gb) gb.predict(g.part, toByte(g.value));
        }
        GLIDES.clear();
        FurnitureData.Part pt = data.parts().get(p.part);
        // The joint index is clamped into range, and fallback picks always use joint 0.
        FurnitureData.Joint joint = pt.joints().get(Math.clamp(p.joint, 0, pt.joints().size() - 1));
        Session s = new Session();
        s.pos = be.getBlockPos().immutable();
        s.state = be.getBlockState();
        s.part = p.part;
        s.start = System.nanoTime();
        s.startOpen = shown(be, p.part);
        s.current = s.startOpen;
        // The limit is never below the current open amount, so the clamp in tick cannot close the
        // part on grab.
        s.limit = Math.max(s.startOpen, (float) Clearance.limit(pt, be.yaw(), s.pos, mc.level));
        s.grab = grab;
        s.vr = vr;
        s.startPitch = mc.player.getXRot();
        int yaw = be.yaw();
        if (joint.slide()) {
            s.slide = true;
            double[] t = joint.translation();
            Vec3 dir = rot(yaw, new Vec3(t[0], t[1], t[2]));
            s.travel = joint.travel();
            s.axis = dir.normalize();
        } else {
            s.slide = false;
            s.axis = rot(yaw, joint.axis()).normalize();
            double[] pv = joint.pivot();
            // pivot is given in model pixels relative to the block
            s.pivot = Vec3.atLowerCornerOf(s.pos).add(0.5, 0.5, 0.5)
                    .add(rot(yaw, new Vec3(pv[0] / 16.0 - 0.5, pv[1] / 16.0 - 0.5, pv[2] / 16.0 - 0.5)));
            s.maxAngle = joint.angle();
        }
        session = s;
        if (vr) GrabVr.pulse(true, 0.03f);
    }

    /** Rotates a direction about the Y axis by the furniture yaw. */
    private static Vec3 rot(int yaw, Vec3 v) {
        // The yaw is applied as a negative angle about Y.
        Vector3f r = new Matrix4f().rotateY((float) Math.toRadians(-yaw))
                .transformDirection(new Vector3f((float) v.x, (float) v.y, (float) v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            reset();
            useWasDown = false;
            return;
        }
        // press is true only on the tick the use key goes down.
        boolean use = GrabVr.down(mc.options.keyUse), press = use && !useWasDown;
        useWasDown = use;
        ContentsClient.tick(mc);
        // Glides advance even when no session is running.
        tickGlides(mc.level);

        Session s = session;
        if (s == null) {
            if (press && mc.gui.screen() == null) tryVrGrab(mc);
            return;
        }
        // mouse grabs follow the physical button
        if (s.raw) use = rawDown && mc.gui.screen() == null && mouseDown(mc);
        // The session ends if the block entity is gone, has fewer parts, the block type changed,
        // or the player is more than 8 blocks away (64 is 8 squared).
        if (!(mc.level.getBlockEntity(s.pos) instanceof FurnitureBlockEntity be)
                || be.partCount() <= s.part
                || mc.level.getBlockState(s.pos).getBlock() != s.state.getBlock()
                || mc.player.distanceToSqr(
                                net.minecraft.world.phys.Vec3.atCenterOf(s.pos))
                        > 64) {
            session = null;
            if (mc.level.getBlockEntity(s.pos) instanceof FurnitureBlockEntity held && held.heldPart == s.part) {
                held.heldPart = -1;
                if (s.dragging && held.partCount() > s.part) send(s.pos, s.part, s.current, 0, 1);
            }
            return;
        }

        long now = System.nanoTime();
        // The open amount is kept within 0..limit. Because begin raises limit to at least
        // startOpen, a part already open beyond its clearance is not snapped back on the first
        // tick.
        float open = Math.clamp(s.startOpen + delta(s, mc), 0, s.limit);
        // A grab turns into a drag after moving more than 0.05. Non-mouse grabs also turn into a
        // drag after being held CLICK_NANOS. Mouse grabs never turn into a drag from time alone.
        boolean glued =
                !s.dragging
                        && (Math.abs(open - s.startOpen) > 0.05f || !s.raw && now - s.start > CLICK_NANOS);
        if (glued) {
            // Outside VR, dragging can be disabled by the system property.
            s.dragging = true
                    & (Boolean.parseBoolean(System.getProperty("b7.moebel.physisch", "true")) | GrabVr.vr());
        }
        if (s.dragging) {
            // In VR, a pulse signals reaching either end, but only when this tick moved more than
            // 0.02.
            boolean stop = open <= 0.001f || open >= s.limit - 0.001f;
            if (s.vr && stop && Math.abs(open - s.current) > 0.02f) GrabVr.pulse(true, 0.02f);
            s.current = open;
            be.heldPart = s.part;
            be.visual[s.part] = open;
            // Timestamps are in seconds. Only the last six ticks are kept, so the throw speed
            // reflects the final movement.
            s.history.addLast(new float[] {(now - s.start) / 1.0e9f, open});
            while (s.history.size() > 6) s.history.removeFirst();
            // Live updates use mode 0 and are throttled to one every 90 ms, and only when the
            // change exceeds 0.004, about one 1/255 step. Because lastSent starts at -1, the first
            // real change always passes.
            if (now - s.lastSend > 90_000_000L && Math.abs(open - s.lastSent) > 0.004f) {
                send(s.pos, s.part, open, 0, 0);
                s.lastSend = now;
                s.lastSent = open;
            }
        }
        if (!use || mc.gui.screen() != null) {
            session = null;
            be.heldPart = -1;
            if (!s.dragging) {
                // Click without drag: the server toggles the part.
                int rawMode = mc.player.isSecondaryUseActive() ? 4 : 0;
                ClientPacketDistributor.sendToServer(
                        new MovePartPayload(s.pos, s.part, 0, 0, 2 | rawMode),
                        new CustomPacketPayload[0]);
                return;
            }
            float v = velocity(s);
            // A slow release, or a screen opening, commits at once with mode 1. Faster releases
            // keep coasting as a glide.
            if (mc.gui.screen() != null || Math.abs(v) <= 0.35f) {
                send(s.pos, s.part, s.current, v, 1);
                be.predict(s.part, toByte(s.current));
                return;
            }
            Glide g = new Glide();
            g.pos = s.pos;
            g.part = s.part;
            g.value = s.current;
            // The throw speed is capped at 8 open units per second.
            g.velocity = Math.clamp(v, -8, 8);
            g.limit = s.limit;
            GLIDES.add(g);
        }
    }

    /**
     * The velocity is the slope between the oldest and newest of up to six samples. For example,
     * going from 0.2 to 0.5 over 0.25 s gives 1.2 per second. It returns 0 with fewer than two
     * samples or a span of 1 ms or less.
     */
    private static float velocity(Session s) {
        if (s.history.size() < 2) return 0;
        float[] first = s.history.getFirst(), last = s.history.getLast();
        float dt = last[0] - first[0];
        return dt <= 0.001f ? 0 : (last[1] - first[1]) / dt;
    }

    /** Lets released parts coast with friction until they stop or hit an end, then commits the value. */
    private static void tickGlides(ClientLevel level) {
        // A fixed step of one client tick at 20 ticks per second. With FRICTION 9, the velocity
        // shrinks by exp(-0.45), about 0.64, each tick.
        float dt = 0.05f;
        for (var it = GLIDES.iterator(); it.hasNext(); ) {
            Glide g = it.next();
            if (!(level.getBlockEntity(g.pos) instanceof FurnitureBlockEntity be) || be.partCount() <= g.part) {
                it.remove();
                continue;
            }
            float before = g.value;
            g.value += g.velocity * dt;
            g.velocity *= (float) Math.exp(-FRICTION * dt);
            boolean parked = false;
            float impact = 0;
            if (g.value <= 0) {
                impact = Math.abs(g.velocity);
                g.value = 0;
                parked = true;
            } else if (g.value >= g.limit) {
                g.value = g.limit;
                parked = true;
            } else if (Math.abs(g.velocity) < 0.08f) parked = true;
            be.visual[g.part] = g.value;
            if (parked) {
                // when closed, the impact speed is sent as a negative velocity
                float imp = g.value == 0 ? -Math.max(impact, Math.abs((g.value - before) / dt)) : g.velocity;
                send(g.pos, g.part, g.value, imp, 1);
                be.predict(g.part, toByte(g.value));
                it.remove();
            }
        }
    }

    /** Quantizes 0..1 to 0..255; the small epsilon keeps exact steps from flooring one too low. */
    private static int toByte(float rho) {
        // For example, 0.5 gives floor(127.5) = 127 and 1 gives 255. Without the epsilon, an exact
        // step computed as slightly below a whole number would floor one step lower.
        return (int) Math.floor(Math.clamp(rho, 0, 1) * 255f + 1e-4);
    }

    private static void send(BlockPos pos, int part, float rho, float velocity, int mode) {
        ClientPacketDistributor.sendToServer(
                new MovePartPayload(pos, part, toByte(rho), velocity, mode), new CustomPacketPayload[0]);
    }

    /**
     * Open amount moved since the grab: slide → travel along the axis, hinge → angle about the pivot relative to
     * the joint's max angle. Uses the VR hand, else the view ray on the drag plane, else the pitch change.
     */
    private static float delta(Session s, Minecraft mc) {
        Vec3 hand = s.vr ? GrabVr.hand(true) : null;
        LocalPlayer player = mc.player;
        if (hand == null) {
            hand = rayPoint(s, player.getEyePosition(), player.getViewVector(1));
            if (hand == null)
                return (player.getXRot() - s.startPitch) / 45 * (s.slide ? 1 : (float) Math.signum(s.maxAngle));
        }
        if (s.slide)
            return (float) (hand.subtract(s.grab).dot(s.axis) / Math.max(1 / 16.0, s.travel));
        net.minecraft.world.phys.Vec3 start =
                        GrabController.flat(s.grab.subtract(s.pivot), s.axis),
                now = GrabController.flat(hand.subtract(s.pivot), s.axis);
        if (start.lengthSqr() < 1.0e-4 || now.lengthSqr() < 1.0e-4) return 0;
        // This is the signed angle from the grab direction to the current one about the axis, in
        // the range -180..180 degrees, divided by the joint's max angle. For example, 45 degrees
        // on a 90 degree hinge gives 0.5.
        return (float) (Math.toDegrees(Math.atan2(s.axis.dot(start.cross(now)), start.dot(now))) / s.maxAngle);
    }

    /** Projects v onto the plane perpendicular to the unit axis. */
    private static Vec3 flat(Vec3 v, Vec3 axis) {
        return v.subtract(axis.scale(v.dot(axis)));
    }

    /** Line of sight on the drag plane: slide in the plane containing the axis, hinge in the plane normal to the axis. null = ray parallel. */
    private static @Nullable Vec3 rayPoint(Session s, Vec3 eye, Vec3 look) {
        Vec3 n;
        if (s.slide) {
            n = look.subtract(s.axis.scale(look.dot(s.axis)));
            // n is the component of the view that is perpendicular to the axis. A squared length
            // below 0.04 means the view lies within about 11.5 degrees of the axis.
            if (n.lengthSqr() < 0.04) return null; // view (nearly) parallel to the axis
            n = n.normalize();
        } else n = s.axis;
        double denom = look.dot(n);
        // A denominator below 0.08 would put the hit point too far out, or make it jump.
        if (Math.abs(denom) < 0.08) return null; // ray (nearly) parallel to the plane
        double t = s.grab.subtract(eye).dot(n) / denom;
        // Only points in front of the eye and at most 8 blocks along the ray are used.
        return t < 0 || t > 8 ? null : eye.add(look.scale(t));
    }

    // ---- hand grab (VR-only) ----

    private static void tryVrGrab(Minecraft mc) {
        if (!GrabVr.vr()) return;
        Vec3 hand = GrabVr.hand(true);
        if (hand != null) {
            ContentsClient.Aim aim = ContentsClient.touch(mc, hand);
            if (aim != null) {
                GrabVr.take(aim);
                GrabVr.pulse(true, 0.02f);
                return;
            }
            Pick p = pickHand(mc.level, hand);
            if (p != null) {
                begin(mc, p, hand, true);
                // Hand grabs skip the click phase, so a VR release never toggles.
                if (session != null) session.dragging = true; // hand grabs drag from the start
            }
        }
    }

    // ---- shared pick/physics ----

    /** Open amount currently shown for a part; 0 unless the block is open. */
    private static float shown(FurnitureBlockEntity be, int part) {
        BlockState st = be.getBlockState();
        // A block without a set OPEN property always reports 0, whatever visual holds.
        return st.hasProperty(BlockStateProperties.OPEN)
                        && st.getValue(BlockStateProperties.OPEN)
                        && part < be.visual.length
                ? be.visual[part]
                : 0;
    }

    /** Joint-local → world transform: block position, facing, joint motion. */
    private static Matrix4f pose(FurnitureBlockEntity be, FurnitureData.Joint joint, float p) {
        BlockPos o = be.getBlockPos();
        // Order: block corner, then facing, then the joint motion at amount p.
        return new Matrix4f()
                .translate(o.getX(), o.getY(), o.getZ())
                .mul(FurnitureRenderer.facing(be.yaw()))
                .mul(joint.motion(p));
    }

    private static net.minecraft.world.phys.AABB bounds(FurnitureData.Joint joint) {
        double x0 = Double.POSITIVE_INFINITY,
                y0 = x0,
                z0 = x0,
                x1 = Double.NEGATIVE_INFINITY,
                y1 = x1,
                z1 = x1;
        for (List<Vec3> f : joint.elements())
            for (Vec3 v : f) {
                x0 = Math.min(x0, v.x);
                y0 = Math.min(y0, v.y);
                z0 = Math.min(z0, v.z);
                x1 = Math.max(x1, v.x);
                y1 = Math.max(y1, v.y);
                z1 = Math.max(z1, v.z);
            }
        return new net.minecraft.world.phys.AABB(x0, y0, z0, x1, y1, z1);
    }

    /** Furniture BE near the ray: block under the cursor (even a closed one → ray test decides) + open furniture blocks. */
    private static List<FurnitureBlockEntity> candidates(
            ClientLevel level, net.minecraft.world.phys.Vec3 from, double maxDist, @Nullable BlockPos skip) {
        List<FurnitureBlockEntity> out = new ArrayList<>();
        // The hit block is added even when closed. All other blocks count only when OPEN is true.
        if (skip != null && level.getBlockEntity(skip) instanceof FurnitureBlockEntity be) out.add(be);
        BlockPos center = BlockPos.containing(from);
        // The scan covers a cube of side 2r+1. pickRay passes the reach plus 1.5 so that parts
        // reaching beyond their own block are still found.
        int r = (int) Math.ceil(maxDist);
        for (BlockPos q : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            if (skip != null && q.equals(skip)) continue;
            BlockState st = level.getBlockState(q);
            if (st.hasProperty(BlockStateProperties.OPEN)
                    && st.getValue(BlockStateProperties.OPEN)
                    && level.getBlockEntity(q) instanceof FurnitureBlockEntity be) out.add(be);
        }
        return out;
    }

    @Nullable
    private static Pick pickRay(Minecraft mc, Vec3 eye, Vec3 look, double maxDist) {
        HitResult hit = mc.hitResult;
        BlockPos hitPos =
                hit instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK ? b.getBlockPos() : null;
        Pick best = null;
        for (FurnitureBlockEntity be : candidates(mc.level, eye, maxDist + 1.5, hitPos)) {
            FurnitureData.Furniture data = be.data();
            if (data == null) continue;
            for (int part = 0; part < data.parts().size() && part < be.visual.length; part++) {
                FurnitureData.Part pt = data.parts().get(part);
                for (int ji = 0; ji < pt.joints().size(); ji++) {
                    FurnitureData.Joint joint = pt.joints().get(ji);
                    // The ray is moved into joint-local space at the currently shown open amount.
                    // An affine map keeps the line parameter, so t is also valid on the world ray.
                    // It is a distance because the view vector has unit length.
                    Matrix4f inv = pose(be, joint, shown(be, part)).invert();
                    double t = slab(
                            inv.transformPosition(new Vector3f((float) eye.x, (float) eye.y, (float) eye.z)),
                            inv.transformDirection(new Vector3f((float) look.x, (float) look.y, (float) look.z)),
                            bounds(joint).inflate(1 / 64.0));
                    // The nearest hit wins. On equal distance the first one found is kept.
                    if (t < 0 || t > maxDist || best != null && t >= best.distance) continue;
                    best = new Pick(be, part, ji, eye.add(look.scale(t)), t);
                }
            }
        }
        // Something else hit clearly before the part (other than the part's own block) wins.
        if (best != null
                && hit != null
                && hit.getType() != HitResult.Type.MISS
                && !(hitPos != null && hitPos.equals(best.be.getBlockPos()))
                && hit.getLocation().distanceTo(eye) + 0.02 < best.distance) return null;
        return best;
    }

    /** Slab test (local space): smallest non-negative hit parameter, -1 = miss. */
    private static double slab(Vector3f o, Vector3f d, net.minecraft.world.phys.AABB b) {
        // t0 starts at 0, so an origin inside the box returns 0.
        double t0 = 0, t1 = Double.MAX_VALUE;
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double[] ro = {o.x, o.y, o.z}, rd = {d.x, d.y, d.z};
        for (int i = 0; i < 3; i++) {
            // A ray parallel to this axis hits only if the origin lies between the two planes.
            if (Math.abs(rd[i]) < 1.0e-9) {
                if (ro[i] < lo[i] || ro[i] > hi[i]) return -1;
            } else {
                double a = (lo[i] - ro[i]) / rd[i], c = (hi[i] - ro[i]) / rd[i];
                if (a > c) {
                    double tmp = a;
                    a = c;
                    c = tmp;
                }
                t0 = Math.max(t0, a);
                t1 = Math.min(t1, c);
                if (t0 > t1) return -1;
            }
        }
        return t0;
    }

    /** Part nearest to the hand within the touch tolerance. */
    @Nullable
    private static Pick pickHand(ClientLevel level, Vec3 hand) {
        Pick best = null;
        List<FurnitureBlockEntity> found = candidates(level, hand, 2.5, null);
        // Also furniture right around the hand, open or not.
        BlockPos c = BlockPos.containing(hand);
        // Closed furniture is included too, but only in the 3×3×3 blocks around the hand.
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1))) {
            if (level.getBlockEntity(q) instanceof FurnitureBlockEntity be && !found.contains(be)) found.add(be);
        }
        for (FurnitureBlockEntity be : found) {
            FurnitureData.Furniture data = be.data();
            if (data == null) continue;
            for (int part = 0; part < data.parts().size() && part < be.visual.length; part++) {
                FurnitureData.Part pt = data.parts().get(part);
                for (int ji = 0; ji < pt.joints().size(); ji++) {
                    FurnitureData.Joint joint = pt.joints().get(ji);
                    Matrix4f inv = pose(be, joint, shown(be, part)).invert();
                    Vector3f local = inv.transformPosition(new Vector3f((float) hand.x, (float) hand.y, (float) hand.z));
                    net.minecraft.world.phys.AABB aabb = bounds(joint);
                    // This is the distance from the point to the box on each axis, 0 when inside.
                    double ox = Math.max(Math.max(aabb.minX - local.x, 0), local.x - aabb.maxX);
                    double oy = Math.max(Math.max(aabb.minY - local.y, 0), local.y - aabb.maxY);
                    double oz = Math.max(Math.max(aabb.minZ - local.z, 0), local.z - aabb.maxZ);
                    double gap = Math.sqrt(ox * ox + oy * oy + oz * oz);
                    if (gap > VR_TOUCH || best != null && gap >= best.distance) continue;
                    best = new Pick(be, part, ji, hand, gap);
                }
            }
        }
        return best;
    }

    private static final double VR_TOUCH = 0.08; // touch tolerance beyond the part bounds

    private record Pick(FurnitureBlockEntity be, int part, int joint, net.minecraft.world.phys.Vec3 point, double distance) {}

    private static final class Session {
        BlockPos pos;
        net.minecraft.world.level.block.state.BlockState state;
        int part;
        long start;
        float startOpen, current;
        float limit = 1; // upper bound of the drag from the clearance check
        float lastSent = -1;
        Vec3 grab, axis, pivot;
        boolean slide;
        double travel, maxAngle;
        boolean dragging, vr, raw;
        long lastSend;
        /** Eye pitch at grab — base for the pitch fallback */
        float startPitch;
        final java.util.ArrayDeque<float[]> history = new java.util.ArrayDeque<>();
    }

    private static final class Glide {
        BlockPos pos;
        int part;
        float value, velocity, limit = 1;
    }
}
