package de.calsator.deko.light;

import java.util.List;

/**
 * Eine Lampenform aus der Fassung. {@code shape}, {@code shapeBroken} und {@code shapeTorn} sind Boxen
 * {@code [x1,y1,z1,x2,y2,z2]}, {@code collision} und {@code collisionTorn} Listen solcher Boxen.
 * {@code node} ist der Leitungsanschluss {@code [x,y,z]}.
 */
public record LampSpec(String id, LampForm form, int light, String sound, boolean street,
                       double[] shape, double[] shapeBroken, double[] shapeTorn,
                       List<double[]> collision, List<double[]> collisionTorn, double[] node) {}
