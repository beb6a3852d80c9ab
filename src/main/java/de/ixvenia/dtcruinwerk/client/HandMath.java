package de.ixvenia.dtcruinwerk.client;

import de.ixvenia.dtcruinwerk.motion.Motion;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Rechnet aus der Hand- oder Blickposition den Stellwert eines bewegten Teils. */
final class HandMath {

	private HandMath() {}

	/** @param point Zielpunkt der Hand; null heißt, es zählt der Blickstrahl {@code eye}/{@code look}. */
	static float target(Motion motion, Vec3 anchor, Vec3 pivot, Vec3 axis, float rest,
			float current, float limit, @Nullable Vec3 point, Vec3 eye, Vec3 look) {
		// No travel: always 0.
		if (limit <= 0f) return 0f;
		// 65 grid points from 0 to limit; a limit of 90 gives steps of 1.40625.
		final int SAMPLES = 64;
		double[] cost = new double[SAMPLES + 1];
		for (int i = 0; i <= SAMPLES; ++i)
			cost[i] = cost(motion, anchor, pivot, axis, rest, limit * i / SAMPLES, point, eye, look);
		int best = 0;
		for (int i = 1; i <= SAMPLES; ++i) if (cost[i] < cost[best]) best = i;

		// unter fast gleich guten lokalen Minima das nächste zum aktuellen Wert nehmen, damit es nicht springt
		int goal = best;
		double TOL = 0.01;
		for (int i = 0; i <= SAMPLES; ++i) {
			boolean localMin = (i == 0 || cost[i] <= cost[i - 1]) && (i == SAMPLES || cost[i] <= cost[i + 1]);
			if (localMin && cost[i] <= cost[best] + TOL
					&& Math.abs(limit * i / SAMPLES - current) < Math.abs(limit * goal / SAMPLES - current))
				goal = i;
		}
		// Feinsuche per Ternärsuche um den Rasterpunkt
		float gridHit = limit * goal / SAMPLES;
		// Refine within one grid step on either side, kept inside [0, limit].
		float lo = Math.max(0f, gridHit - limit / SAMPLES);
		float hi = Math.min(limit, gridHit + limit / SAMPLES);
		// 14 steps shrink the bracket to (2/3)^14, about 0.34 %; this assumes a single minimum
		// inside it.
		for (int it = 0; it < 14; ++it) {
			float m1 = lo + (hi - lo) / 3f;
			float m2 = hi - (hi - lo) / 3f;
			if (cost(motion, anchor, pivot, axis, rest, m1, point, eye, look)
					< cost(motion, anchor, pivot, axis, rest, m2, point, eye, look)) hi = m2;
			else lo = m1;
		}
		return (lo + hi) * 0.5f;
	}

	private static double cost(Motion motion, Vec3 anchor, Vec3 pivot, Vec3 axis,
			float rest, float candidate, @Nullable Vec3 point, Vec3 eye, Vec3 look) {
		Vec3 grip = grabAt(motion, anchor, pivot, axis, rest, candidate);
		return point != null ? grip.distanceToSqr(point) : rayDistance(grip, eye, look);
	}

	/** Lage des Griffpunkts beim Stellwert {@code value}: Schiebung entlang oder Drehung um {@code axis} (Rodrigues). */
	static Vec3 grabAt(Motion motion, Vec3 anchor, Vec3 pivot, Vec3 axis, float rest, float value) {
		float delta = value - rest;
		if (motion.slide()) return anchor.add(axis.scale(motion.travel() * delta));
		// The rotation angle is delta times motion.limit() in degrees; Rodrigues needs an axis of
		// unit length.
		double rad = Math.toRadians(motion.limit() * delta);
		Vec3 leverArm = anchor.subtract(pivot);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		return pivot.add(leverArm.scale(cos)
				.add(axis.cross(leverArm).scale(sin))
				.add(axis.scale(axis.dot(leverArm) * (1.0 - cos))));
	}

	/** Quadrierter Abstand von {@code p} zum Strahl; hinter dem Ursprung mit Aufschlag 100. */
	static double rayDistance(Vec3 p, Vec3 origin, Vec3 dir) {
		Vec3 w = p.subtract(origin);
		// dir must be unit length for t to be the distance along the ray.
		double t = w.dot(dir);
		// The 100 penalty makes points behind the eye lose against those in front.
		if (t < 0) return w.lengthSqr() + 100.0; // hinter dem Auge
		return w.subtract(dir.scale(t)).lengthSqr();
	}
}
