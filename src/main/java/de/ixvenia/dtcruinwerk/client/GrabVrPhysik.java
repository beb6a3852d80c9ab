/*
 * Connects the physics mod's grab API to GrabVr: grab and push start a grab through GrabVr.start
 * or GrabVr.probe. A bound session is wrapped in a Handle whose drag, release and frame calls are
 * passed to GrabVr together with that session. Hover points come from GrabHover only while no
 * session is active.
 */
package de.ixvenia.dtcruinwerk.client;

import de.calsator.physik.api.GrabDragApi;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Ziel für {@link GrabDragApi}: leitet Griffe der VR-Hände an {@link GrabVr} weiter. */
final class GrabVrPhysik implements GrabDragApi.Target {

	static void register() { GrabDragApi.register(new GrabVrPhysik()); }

	@Override
	public GrabDragApi.Handle grab(Level level, BlockPos pos, BlockState state, Vec3 hand, boolean main) {
		// Off-hand grabs are ignored, so only the main hand can bind a session.
		if (!main) return null;
		int res = GrabVr.start(hand);
		// Result 2 means contents were taken without binding a session.
		if (res == 2) return EINMAL;
		if (res != 1) return null;
		return handle(GrabVr.bound);
	}

	@Override
	public GrabDragApi.Handle push(Level level, Vec3 hand, Vec3 motion) {
		if (GrabVr.probe(hand) != 1) return null;
		return handle(GrabVr.bound);
	}

	@Override
	public Vec3[] hover(Level level, Vec3 cursor) {
		if (GrabVr.session() != null) return null;
		return GrabHover.at(cursor);
	}

	/**
	 * The handle keeps the session from bind time; GrabVr.drag and frame do nothing once the
	 * controller holds another session, and release acts only while it is still bound.
	 */
	private static GrabDragApi.Handle handle(Object session) {
		return new GrabDragApi.Handle() {
			@Override
			public boolean drag(Vec3 hand, Vec3 motion, boolean main) {
				return GrabVr.drag(session, hand);
			}

			@Override
			public void release(Vec3 hand, boolean main) {
				GrabVr.release(session, hand);
			}

			@Override
			public void frame(Vec3 hand) {
				GrabVr.frame(session, hand);
			}
		};
	}

	/** Handle für ein einmaliges Nehmen ohne Ziehen. */
	private static final GrabDragApi.Handle EINMAL =
			new GrabDragApi.Handle() {
				// Returns false, so the one-time take is never dragged.
				@Override public boolean drag(Vec3 hand, Vec3 motion, boolean main) { return false; }
				@Override public void release(Vec3 hand, boolean main) {}
			};
}
