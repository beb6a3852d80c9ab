package de.ixvenia.dtcruinwerk.client;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Drag-to-open of furniture parts: you press on an openable part, then either a still click
 * toggles it or a drag sweeps it with your mouse or hand and it rests where you let go. The press
 * hit-tests the clicked part, each tick maps the cursor onto the part's axis, and on release either
 * a click (never moved) or a drop with momentum (moved) goes to the server.
 */
final class GrabController {
    /** A drag crossing this much of the travel stops being a click. */
    private static final float DRAG_THRESHOLD = 0.05f;
    /** A held press turns into a drag after this long even without moving. */
    private static final long LINGER_NANOS = 250_000_000L;
    /**
     * This is the decay rate per second. At the tick step of 0.05 s, each tick multiplies the
     * glide velocity by exp(-0.2), about 0.819.
     */
    private static final float FRICTION = 4f;

    /** The live drag; null while nothing is held. */
    private static @Nullable Session session;
    /** Parts coasting after a release, and how fast they were going. */
    private static final List<Glide> GLIDES = new ArrayList<>();
    /** The raw state of the use button as seen by the mouse event, and which button it was. */
    private static boolean rawDown;
    /**
     * -1 means no button has been recorded, and mouseDown then reports the button as held.
     */
    private static int rawButton = -1;

    private GrabController() {
    }

    /** Raw use-button press: takes aimed contents, or grabs the part under the cursor. */
    static void onMouse(de.calsator.neofab.neoforge.client.event.InputEvent.MouseButton.Pre e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        com.mojang.blaze3d.platform.InputConstants.Key use = de.calsator.neofab.Bruecke.keyMappingKey(mc.options.keyUse);
        // Only a use key bound to a mouse button is handled here. A keyboard binding reaches the
        // grab only through onInteraction.
        if (use.getType() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE && use.getValue() == e.getButton()) {
            // A release clears rawDown before any other check, even with no session, so tick sees
            // the release on its next run.
            if (e.getAction() == org.lwjgl.glfw.GLFW.GLFW_RELEASE) { rawDown = false; return; }
            var player = mc.player;
            if (e.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS || session != null || mc.gui.screen() != null || player == null || mc.level == null) return;
            // This is false only while sneaking with something in the main hand.
            boolean toolkit = !player.isSecondaryUseActive() || player.getMainHandItem().isEmpty();
            if (player.isSpectator() || player.isUsingItem() || de.ixvenia.dtcruinwerk.client.GrabVr.vr() || !toolkit) return; // leave the press alone while spectating, using an item, in VR or sneaking with an item
            var spot = de.ixvenia.dtcruinwerk.client.ContentsClient.aim(mc);
            if (spot != null) {
                e.setCanceled(true);
                de.ixvenia.dtcruinwerk.client.GrabVr.take(spot);
                player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.component.SwingAnimation.DEFAULT, false);
                return;
            }
            if (!(mc.hitResult instanceof net.minecraft.world.phys.BlockHitResult bh) || bh.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return;
            if (mc.level.getBlockEntity(bh.getBlockPos()) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion
                    && motion.count() != 0) {
                // A part index here is also a valid index into the visual and amount arrays used
                // by begin.
                int part = partAt(motion, bh);
                if (part < 0) {
                    if (de.ixvenia.dtcruinwerk.client.PropPick.beyondCell(bh)) e.setCanceled(true); // no part hit: still swallow a press beyond the cell
                    return;
                }
                e.setCanceled(true); // the press belongs to the grab
                rawDown = true;      // the press is ours even if glfw's button state hasn't caught up yet
                rawButton = e.getButton();
                begin(motion, part, bh.getLocation(), false);
                if (session != null) session.raw = true; // tick releases from the raw read too, so a fast tap can't miss the edge
            }
        }
    }

    /** Whether the raw button is still held; without a recorded button it counts as held. */
    private static boolean mouseDown(net.minecraft.client.Minecraft mc) { return testHeld ? true : (rawButton < 0 || de.calsator.furniture.port263.NativeMouse.down(rawButton)); }

    /** Whether the given part is still coasting after a release. */
    static boolean isGliding(net.minecraft.core.BlockPos pos, int part) {
        for (Glide g : GLIDES) if (g.pos.equals(pos) && g.part == part) return true;
        return false;
    }

    /** Use interactions: a running drag owns the use, aimed contents are taken, and a part under the cursor is grabbed. */
    static void onInteraction(de.calsator.neofab.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem()) return; // only use interactions
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        var player = mc.player;
        var level = mc.level;
        if (player == null || level == null) return;
        if (session != null) { // mid-drag: swallow the use
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        boolean toolkit = !player.isSecondaryUseActive() || player.getMainHandItem().isEmpty();
        boolean fresh = !useWasDown;
        if (fresh && toolkit) { // a fresh press, not one held since last tick, takes aimed contents
            net.minecraft.world.phys.Vec3 hand = de.ixvenia.dtcruinwerk.client.GrabVr.vr() ? de.ixvenia.dtcruinwerk.client.GrabVr.hand(true) : null;
            de.ixvenia.dtcruinwerk.client.ContentsClient.Aim target = hand != null
                    ? de.ixvenia.dtcruinwerk.client.ContentsClient.touch(mc, hand) : de.ixvenia.dtcruinwerk.client.ContentsClient.aim(mc);
            if (target != null) {
                e.setCanceled(true);
                e.setSwingHand(true);
                de.ixvenia.dtcruinwerk.client.GrabVr.take(target);
                if (hand != null) de.ixvenia.dtcruinwerk.client.GrabVr.pulse(true, 0.02f);
                return;
            }
        }
        net.minecraft.world.phys.HitResult hr = mc.hitResult;
        if (!(hr instanceof net.minecraft.world.phys.BlockHitResult bh) || hr.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return;
        boolean own = de.ixvenia.dtcruinwerk.client.PropPick.beyondCell(bh)
                && level.getBlockState(bh.getBlockPos()).getBlock() instanceof de.ixvenia.dtcruinwerk.RuinwerkBlock;
        if (level.getBlockEntity(bh.getBlockPos()) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion && motion.count() != 0) {
            // sneaking with a block in hand places the block instead of grabbing a part
            boolean placing = player.isSecondaryUseActive() && player.getItemInHand(e.getHand()).getItem() instanceof net.minecraft.world.item.BlockItem;
            // While placing, the hit test is skipped, so the use falls through to the no-part
            // branch.
            int part = placing ? -1 : partAt(motion, bh);
            if (part < 0) { if (own) { e.setCanceled(true); e.setSwingHand(false); } return; } // no part hit: still swallow a use beyond a Ruinwerk cell
            e.setCanceled(true); // a grabbed part owns the use
            e.setSwingHand(false);
            if (session == null) {
                net.minecraft.world.phys.Vec3 hit = de.ixvenia.dtcruinwerk.client.GrabVr.vr() ? de.ixvenia.dtcruinwerk.client.GrabVr.hand(true) : null;
                begin(motion, part, hit != null ? hit : bh.getLocation(), hit != null); // in VR the grab starts at the hand
            }
        } else if (own) {
            e.setCanceled(true); // a use beyond a Ruinwerk cell is swallowed
            e.setSwingHand(false);
        }
    }

    /** The part whose geometry the hit lies in, else the compartment picked from the catalog entry; -1 if none. */
    private static int partAt(de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion, net.minecraft.world.phys.BlockHitResult hit) {
        org.joml.Matrix4f facing = de.ixvenia.dtcruinwerk.motion.Motion.facing(motion.quarters());
        // The hit is made block-local because the posed piece boxes in inside() are in block-local
        // units.
        net.minecraft.world.phys.Vec3 hitLocal = hit.getLocation().subtract(motion.getBlockPos().getX(), motion.getBlockPos().getY(), motion.getBlockPos().getZ());
        for (int i = 0; i < motion.count(); i++) {
            de.ixvenia.dtcruinwerk.motion.Motion m = motion.motion(i);
            // A part whose stored amount is 0 is not tested against its geometry. It can still be
            // returned through the catalog fallback below.
            if (m == null || motion.amount(i) == 0) continue;
            org.joml.Matrix4f vw = m.pose(motion.visual[i], new org.joml.Matrix4f(facing));
            // The first part whose piece contains the hit wins, with a 0.04-block margin around
            // each piece.
            for (double[] piece : m.pieces()) if (inside(vw, piece, hitLocal, 0.04)) return i;
        }
        de.ixvenia.dtcruinwerk.Catalog.Entry entry = motion.entry();
        if (entry == null) return -1;
        net.minecraft.world.level.block.state.BlockState state = motion.getBlockState();
        // A state without FACING is treated as facing NORTH.
        var facingProp = state.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING) ? state.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING) : net.minecraft.core.Direction.NORTH;
        de.ixvenia.dtcruinwerk.Catalog.Compartment comp = de.ixvenia.dtcruinwerk.loot.NativeLoot.pick(entry.comps(), facingProp, entry.turn(), hit, motion.getBlockPos());
        // Only a compartment that has a motion counts. Its position in comps is returned as the
        // part index.
        return comp != null && comp.motion() != null ? entry.comps().indexOf(comp) : -1;
    }

    /**
     * Box coordinates are in sixteenths of a block. Only the two given corners are transformed,
     * and the test uses their axis-aligned bounds grown by pad. For example, {0,0,0,16,8,16} under
     * identity tests [0,1]×[0,0.5]×[0,1], each side widened by pad.
     */
    private static boolean inside(org.joml.Matrix4f world, double[] box, net.minecraft.world.phys.Vec3 local, double pad) {
        var c = new org.joml.Vector3f((float) box[0] / 16f, (float) box[1] / 16f, (float) box[2] / 16f);
        var C = new org.joml.Vector3f((float) box[3] / 16f, (float) box[4] / 16f, (float) box[5] / 16f);
        var lo = world.transformPosition(c);
        var hi = world.transformPosition(C);
        return local.x >= Math.min(lo.x, hi.x) - pad && local.x <= Math.max(lo.x, hi.x) + pad
                && local.y >= Math.min(lo.y, hi.y) - pad && local.y <= Math.max(lo.y, hi.y) + pad
                && local.z >= Math.min(lo.z, hi.z) - pad && local.z <= Math.max(lo.z, hi.z) + pad;
    }

    /**
     * This returns without setting session when the part has no motion or there is no level or
     * player, so callers check session afterwards.
     */
    private static void begin(de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion, int part,
            net.minecraft.world.phys.Vec3 grab, boolean vr) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        de.ixvenia.dtcruinwerk.motion.Motion m = motion.motion(part);
        if (m == null || mc.level == null || mc.player == null) return;
        var state = motion.getBlockState();
        Session s = new Session();
        s.pos = motion.getBlockPos().immutable();
        s.part = part;
        s.motion = m;
        s.start = System.nanoTime();
        // an open block starts from the shown amount, or from the stored one while nothing is shown yet
        s.startOpen = state.hasProperty(de.ixvenia.dtcruinwerk.RuinwerkBlock.OPEN) && state.getValue(de.ixvenia.dtcruinwerk.RuinwerkBlock.OPEN)
                ? (motion.visual[part] > 0f ? motion.visual[part] : (motion.amount(part) != 0 ? motion.amount(part) / 255f : motion.visual[part]))
                : 0f;
        s.current = s.startOpen;
        // the travel is capped by the clearance around the block, never below where the part already is
        int q = motion.quarters();
        // For example, a clearance of 200 gives a limit of 200/255 ≈ 0.784. If startOpen is 0.9,
        // the limit stays at 0.9 so the part never snaps inward.
        s.limit = Math.max(s.startOpen, de.ixvenia.dtcruinwerk.motion.Clearance.maxAmount(mc.level, s.pos, q, m) / 255f);
        s.grab = grab;
        s.vr = vr;
        org.joml.Matrix4f facing = de.ixvenia.dtcruinwerk.motion.Motion.facing(q);
        // A sliding part uses its normalized move direction as the axis and leaves pivot at ZERO.
        // Only hinged parts set a pivot.
        if (m.slide()) {
            org.joml.Vector3f move = facing.transformDirection(new org.joml.Vector3f((float) m.move()[0], (float) m.move()[1], (float) m.move()[2]));
            s.axis = new net.minecraft.world.phys.Vec3(move.x, move.y, move.z).normalize();
        } else {
            // Any axis character other than 'x' or 'z' hinges about y.
            org.joml.Vector3f axis = switch (m.axis()) {
                case 'x' -> new org.joml.Vector3f(1, 0, 0);
                case 'z' -> new org.joml.Vector3f(0, 0, 1);
                default -> new org.joml.Vector3f(0, 1, 0);
            };
            // transformDirection rotates axis in place, and that rotated vector is used below.
            facing.transformDirection(axis);
            s.axis = new net.minecraft.world.phys.Vec3(axis.x, axis.y, axis.z);
            org.joml.Vector3f p = facing.transformPosition(new org.joml.Vector3f((float) m.pivot()[0] / 16f, (float) m.pivot()[1] / 16f, (float) m.pivot()[2] / 16f));
            s.pivot = new net.minecraft.world.phys.Vec3(s.pos.getX() + p.x, s.pos.getY() + p.y, s.pos.getZ() + p.z);
        }
        session = s;
        // a grabbed part stops coasting
        GLIDES.removeIf(g -> g.pos.equals(s.pos) && g.part == part);
        if (vr) de.ixvenia.dtcruinwerk.client.GrabVr.pulse(true, 0.03f); // haptic: the grip takes hold
    }

    /** Follow the grabbed part: cursor or grip position maps to the part's amount, streamed to the server while dragging and resolved on release. */
    static void tick(de.calsator.neofab.neoforge.client.event.ClientTickEvent.Post e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Leaving the world drops the drag and all glides without sending anything to the server.
        if (mc.level == null || mc.player == null) {
            session = null;
            GLIDES.clear();
            return;
        }
        // This is stored before the session check, so onInteraction compares against the state of
        // the last tick even during a drag.
        useWasDown = de.ixvenia.dtcruinwerk.client.GrabVr.down(mc.options.keyUse); // remembered for the next use interaction
        de.ixvenia.dtcruinwerk.client.ContentsClient.tick(mc);
        tickGlides(mc.level);
        if (session == null) {
            tryVrGrab(mc);
            return;
        }
        Session s = session;
        // 64 is 8 blocks squared, measured from the block centre.
        if (!(mc.level.getBlockEntity(s.pos) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion)
                || motion.count() <= s.part || mc.player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(s.pos)) > 64) {
            session = null; // the block changed or is out of reach: let go
            if (mc.level.getBlockEntity(s.pos) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity held) {
                if (held.heldPart == s.part) held.heldPart = -1;
                if (s.dragging && held.count() > s.part)
                    send(new de.ixvenia.dtcruinwerk.motion.MovePartPayload(s.pos, s.part, Math.round(s.current * 255), 0f, 1));
            }
            return;
        }
        // A raw press ends when rawDown clears, a screen opens, or the native button is up. Other
        // presses follow the use key through GrabVr.
        boolean down = s.raw ? (rawDown && mc.gui.screen() == null && mouseDown(mc)) : de.ixvenia.dtcruinwerk.client.GrabVr.down(mc.options.keyUse);
        long now = System.nanoTime();
        // The requested amount is kept within [0, limit].
        float target = clamp(target(s, mc), 0f, s.limit);
        if (!s.dragging) {
            // For example, with startOpen 0.3 a drag starts once the target leaves 0.25–0.35. Only
            // non-raw presses turn into a drag by holding still.
            if (Math.abs(target - s.startOpen) > DRAG_THRESHOLD || (!s.raw && now - s.start > LINGER_NANOS)) s.dragging = true & (Boolean.parseBoolean(System.getProperty("b7.moebel.physisch", "true")) | de.ixvenia.dtcruinwerk.client.GrabVr.vr()); // the property can switch dragging off on the desktop; VR always drags
        }
        if (s.dragging) {
            if (s.vr && (target <= 0.001f || target >= s.limit - 0.001f) && Math.abs(target - s.current) > 0.02f)
                de.ixvenia.dtcruinwerk.client.GrabVr.pulse(true, 0.02f); // haptic: an end of the travel
            s.current = target;
            motion.heldPart = s.part; // mark the part as held
            motion.visual[s.part] = target; // render exactly where the hand put it
            // Samples are (seconds, amount). With at most 6 kept, the fling velocity spans about
            // the last 5 ticks.
            s.history.addLast(new float[]{(now - s.start) / 1e9f, target});
            while (s.history.size() > 6) s.history.removeFirst();
            if (now - s.lastSend > 90_000_000L && Math.abs(target - s.lastSent) > 0.004f) { // stream the amount at most every 90 ms, and only when it changed
                // The amount goes out as 0–255. For example, 0.5 × 255 = 127.5 rounds to 128.
                send(new de.ixvenia.dtcruinwerk.motion.MovePartPayload(s.pos, s.part, Math.round(target * 255), 0f, 0));
                s.lastSend = now;
                s.lastSent = target;
            }
        }
        if (!down) { // release: a still press is sent as a click, a drag becomes a glide or a settle
            session = null;
            motion.heldPart = -1;
            rawDown = false;
            if (!s.dragging) {
                // These are mode bits as sent: 2 marks a click with amount 0, and 4 is added while
                // sneaking. Settles below send 1.
                int grease = mc.player.isSecondaryUseActive() ? 4 : 0;
                send(new de.ixvenia.dtcruinwerk.motion.MovePartPayload(s.pos, s.part, 0, 0f, 2 | grease));
            } else {
                float velocity = velocity(s);
                // Releases faster than 0.35 amount per second coast on the client. The speed is
                // clamped to ±8, and the server is told only once the part settles.
                if (Math.abs(velocity) > 0.35f) {
                    Glide g = new Glide();
                    g.pos = s.pos;
                    g.part = s.part;
                    g.value = s.current;
                    g.velocity = clamp(velocity, -8f, 8f);
                    g.limit = s.limit;
                    GLIDES.add(g);
                } else {
                    send(new de.ixvenia.dtcruinwerk.motion.MovePartPayload(s.pos, s.part, Math.round(s.current * 255), velocity, 1));
                }
            }
        }
    }

    /** Advances coasting parts by one tick with friction; a part that settles is reported to the server. */
    private static void tickGlides(net.minecraft.client.multiplayer.ClientLevel level) {
        // One tick is 0.05 s at 20 ticks per second.
        final float dt = 0.05f;
        for (java.util.Iterator<Glide> it = GLIDES.iterator(); it.hasNext(); ) {
            Glide g = it.next();
            if (!(level.getBlockEntity(g.pos) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity motion) || motion.count() <= g.part) {
                it.remove();
                continue;
            }
            float last = g.value;
            // For example, value 0.5 at velocity 2 moves to 0.6, and the velocity drops to about
            // 1.64.
            g.value += g.velocity * dt;
            g.velocity *= (float) Math.exp(-FRICTION * dt);
            boolean settled = false;
            float wallSpeed = 0f;
            // Only the closed end records a wall speed. Reaching limit just stops the part.
            if (g.value <= 0f) {
                wallSpeed = Math.abs(g.velocity); // speed at which the part hits the closed end
                g.value = 0f; settled = true;
            } else if (g.value >= g.limit) {
                g.value = g.limit; settled = true;
            } else if (Math.abs(g.velocity) < 0.08f) settled = true;
            motion.visual[g.part] = g.value;
            if (settled) { // a closed part reports a negative speed, otherwise the remaining velocity
                // At the closed end, the larger of the remaining speed and the last step's speed
                // is sent, negated. For example, a step from 0.03 to 0 gives at least 0.6 per
                // second, sent as -0.6.
                float carry = g.value == 0f ? -Math.max(wallSpeed, Math.abs((g.value - last) / dt)) : g.velocity;
                send(new de.ixvenia.dtcruinwerk.motion.MovePartPayload(g.pos, g.part, Math.round(g.value * 255), carry, 1));
                it.remove();
            }
        }
    }

    /** The part amount the cursor or the VR hand asks for. */
    private static float target(Session s, net.minecraft.client.Minecraft mc) {
        net.minecraft.world.phys.Vec3 vr = s.vr ? de.ixvenia.dtcruinwerk.client.GrabVr.hand(true) : null;
        var player = mc.player;
        return HandMath.target(
                s.motion, s.grab, s.pivot, s.axis, s.startOpen, s.current, s.limit, vr,
                player.getEyePosition(), player.getViewVector(1f));
    }

    /** VR grip: searches the blocks around the hand for the first part whose handle or pieces are in reach, and starts a drag on it. */
    private static void tryVrGrab(net.minecraft.client.Minecraft mc) {
        if (!de.ixvenia.dtcruinwerk.client.GrabVr.down(mc.options.keyUse) || !de.ixvenia.dtcruinwerk.client.GrabVr.vr()) return;
        net.minecraft.world.phys.Vec3 hit = de.ixvenia.dtcruinwerk.client.GrabVr.hand(true);
        if (hit == null) return;
        net.minecraft.core.BlockPos anchor = net.minecraft.core.BlockPos.containing(hit);
        // The search covers 5×3×5 blocks around the hand, and the first hot part in iteration
        // order is grabbed.
        for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(anchor.offset(-2, -1, -2), anchor.offset(2, 1, 2))) {
            if (!(mc.level.getBlockEntity(p) instanceof de.ixvenia.dtcruinwerk.motion.MotionBlockEntity m) || m.count() == 0) continue;
            org.joml.Matrix4f facing = de.ixvenia.dtcruinwerk.motion.Motion.facing(m.quarters());
            net.minecraft.world.phys.Vec3 hl = hit.subtract(p.getX(), p.getY(), p.getZ());
            for (int i = 0; i < m.count(); i++) {
                de.ixvenia.dtcruinwerk.motion.Motion mo = m.motion(i);
                if (mo == null) continue;
                org.joml.Matrix4f vw = mo.pose(m.visual[i], new org.joml.Matrix4f(facing));
                double[] g = mo.grab();
                // The handle zone is a 5-pixel cube centred on the grab point with a 0.03 margin.
                // Pieces use the wider 0.06 margin.
                boolean hot = inside(vw, new double[]{g[0] - 2.5, g[1] - 2.5, g[2] - 2.5, g[0] + 2.5, g[1] + 2.5, g[2] + 2.5}, hl, 0.03);
                for (int q = 0; !hot && q < mo.pieces().length; q++) hot = inside(vw, mo.pieces()[q], hl, 0.06);
                if (hot) {
                    begin(m, i, hit, true);
                    if (session != null) session.dragging = true; // the grip drags right away
                    return;
                }
            }
        }
    }

    /** Release velocity: amount change over the time spanned by the recent history. */
    private static float velocity(Session s) {
        // Fewer than two samples, or a span of 1 ms or less, gives no fling.
        if (s.history.size() < 2) return 0f;
        float[] first = s.history.getFirst();
        float[] last = s.history.getLast();
        float dt = last[0] - first[0];
        // For example, a change from 0.2 to 0.6 over 0.25 s gives 1.6 per second.
        return dt <= 0.001f ? 0f : (last[1] - first[1]) / dt;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static void send(de.ixvenia.dtcruinwerk.motion.MovePartPayload payload) {
        de.calsator.neofab.neoforge.client.network.ClientPacketDistributor.sendToServer(payload);
    }

    private static final class Glide {
        net.minecraft.core.BlockPos pos;
        int part;
        float value, velocity, limit = 1f;
    }

    /** One open drag: what is grabbed, how, and the recent history for the fling. */
    private static final class Session {
        net.minecraft.core.BlockPos pos;
        int part;
        de.ixvenia.dtcruinwerk.motion.Motion motion;
        long start;
        float startOpen;
        float current;
        float limit = 1f;
        long lastSend;
        /**
         * Starting at -1 means the first streamed amount always counts as changed.
         */
        float lastSent = -1f;
        net.minecraft.world.phys.Vec3 axis, pivot = net.minecraft.world.phys.Vec3.ZERO, grab;
        final java.util.ArrayDeque<float[]> history = new java.util.ArrayDeque<>();
        boolean vr; // VR grip: drive from the hand instead of the cursor
        boolean dragging;
        boolean raw; // press tracked from the raw mouse event: release from it too, or a fast tap loses the edge
    }
    /** The use button's state from last tick: contents are only taken on a fresh press, not a held one. */
    private static boolean useWasDown;
    /** Test hook: while set, the raw mouse button reads as held. */
    static boolean testHeld;
}
