package host;

import de.calsator.neofab.api.distmarker.Dist;

/** Starts the stand-in client with its integrated server and reads the player's actions from standard input. */
public final class ClientMain {
    private ClientMain() {}

    public static void main(String[] args) throws java.io.IOException {
        Console.run(Game.start(Dist.CLIENT));
    }
}
