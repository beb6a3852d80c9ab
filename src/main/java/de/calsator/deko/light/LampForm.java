package de.calsator.deko.light;

/**
 * Die Bauformen der Deko-Lampen (LampBlock).
 */
public enum LampForm {
    /** Wand ODER Decke ODER Boden. */
    MOUNT3,
    /** Panel an Decke, Boden oder Wand. */
    PANEL,
    /** Wandlampe, horizontal gedreht. */
    WALL,
    /** An der Decke, nach horizontaler Achse ausgerichtet. */
    CEIL_AXIS,
    /** An der Decke, ohne Ausrichtung. */
    CEIL,
    /** An der Decke, horizontal gedreht. */
    CEIL_FACING,
    /** Am Boden, horizontal gedreht. */
    FLOOR_FACING,
    /** Auf dem Block darunter, horizontal gedreht. */
    HEAD_FACING,
    /** Auf dem Block darunter, ohne Ausrichtung. */
    HEAD,
    /** Frei stehend, ohne Halt. */
    POLE
}
