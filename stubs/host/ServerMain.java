package host;

import de.calsator.neofab.api.distmarker.Dist;

/** Starts the stand-in dedicated server: loads the mods and reads the player's actions from standard input. */
public final class ServerMain {
    private ServerMain() {}

    public static void main(String[] args) throws java.io.IOException {
        Console.run(Game.start(Dist.DEDICATED_SERVER));
    }
}
