package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads input lines, runs each in the game and prints what comes back, until {@code stop} or the end of input. */
final class Console {
    private Console() {}

    static void run(Game game) throws IOException {
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !game.stopped() && (line = in.readLine()) != null; ) {
            for (String out : game.run(line)) System.out.println(out);
            System.out.flush();
        }
        System.out.println("stopped");
    }
}
