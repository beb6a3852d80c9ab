package de.ixvenia.dtcfurniture.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server self test runs from the start with its switch, writes its reports and stops the server. */
public class SelfTestStartTest {
    /**
     * Starts the game ({@code host.ServerMain} or {@code host.ClientMain}) in its own JVM in
     * {@code dir} with the switches ({@code -Dname=value} options apart by spaces), types the input
     * and leaves standard input open: the game must stop by itself. Returns what the console printed.
     */
    public static String start(Path dir, String main, String properties, String input) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.system.class.loader=host.mixin.GameClassLoader"));
        command.addAll(List.of(properties.split(" ")));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), main));
        Process game = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
        try (OutputStream in = game.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
            in.flush();
            if (!game.waitFor(60, TimeUnit.SECONDS)) {
                game.destroyForcibly();
                throw new AssertionError("the game did not stop: " + Files.readString(dir.resolve("console.txt")));
            }
        }
        return Files.readString(dir.resolve("console.txt"));
    }

    @Test
    void theSelfTestPassesAndStopsTheServer(@TempDir Path dir) throws Exception {
        assertTrue(start(dir, "host.ServerMain", "-Db7_furniture.selftest=true", "tick 100\n").endsWith("stopped\n"));
        List<String> report = Files.readAllLines(dir.resolve("dtc_selftest.txt"));
        assertTrue(report.getFirst().equals("SELFTEST PASSED") && report.contains("info contents: Immersive Loot absent"), report::toString);
        assertTrue(Files.readString(dir.resolve("dtc_states.json")).contains("\"oak_kitchen_drawer\":[\"facing=north,open=true,"));
    }
}
