package de.ixvenia.dtccore.blockhp;

/**
 * Stand-in for b7_core's damage stages of a block assembly, from whole to nearly destroyed. The
 * stand-in derives them from the share of hit points left: all of them INTACT, above 60 % LIGHT,
 * above 30 % MEDIUM, else HEAVY.
 */
public enum DamageStage {
    INTACT,
    LIGHT,
    MEDIUM,
    HEAVY;

    /** The stage of an assembly with {@code hp} of {@code maxHp} hit points left. */
    public static DamageStage of(int hp, int maxHp) {
        if (hp >= maxHp) return INTACT;
        double share = hp / (double) maxHp;
        return share > 0.6 ? LIGHT : share > 0.3 ? MEDIUM : HEAVY;
    }
}
