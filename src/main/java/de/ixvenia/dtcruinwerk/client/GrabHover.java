package de.ixvenia.dtcruinwerk.client;

import net.minecraft.world.phys.Vec3;

/** Hover-Anzeige für den VR-Griff; liefert derzeit keine Punkte. */
final class GrabHover {

	private GrabHover() {}

	/**
	 * Always null; GrabVrPhysik.hover passes it on unchanged.
	 */
	static Vec3[] at(Vec3 cursor) {
		return null;
	}
}
