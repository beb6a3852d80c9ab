package net.minecraft.world.level;

/** Stand-in for Minecraft's settings of a new world: its name, game mode, difficulty, cheats and data packs. */
public record LevelSettings(String levelName, GameType gameType, LevelSettings.DifficultySettings difficultySettings, boolean allowCommands,
        WorldDataConfiguration dataConfiguration) {
    /** How hard the world is. */
    public record DifficultySettings(String difficulty) {
        public static final DifficultySettings DEFAULT = new DifficultySettings("normal");
    }
}
