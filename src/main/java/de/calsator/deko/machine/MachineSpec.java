/*
 * Loads a machine description from a JSON classpath resource and fixes it into final fields: grid
 * size, state count, boxes per grid part and per state, block properties, and a mapping for how
 * states crack into other states. load reads the file and builds the base part boxes plus optional
 * per-state overrides with readParts. It then hands the "props" object to the private constructor,
 * which applies defaults and clamps values. Grid parts use one flat index, and part, px, py and pz
 * convert between that index and coordinates with x varying fastest, then z, then y. breakTarget
 * and isBroken only read the arrays the constructor derives.
 */
package de.calsator.deko.machine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MachineSpec {
    public final String id;
    public final int sx;
    public final int sy;
    public final int sz;
    public final int states;
    /** Basis-Modell: je Grid-Teil mehrere Boxen aus je sechs Koordinaten. */
    public final List<List<double[]>> boxes;
    /** Boxen je Zustand; ohne eigene Angabe gilt das Basis-Modell. */
    public final List<List<List<double[]>>> boxesByState;

    /** Sound-Name, Standard METAL. */
    public final String sound;
    /** Haerte, Standard 3. */
    public final float hardness;
    /** Sprengresistenz, Standard 6. */
    public final float resistance;
    /** Licht pro Zustand (0..15); ohne Angabe dunkel. */
    public final int[] light;
    /** Schaltbar, nur bei mehr als einem Zustand. */
    public final boolean toggle;
    public final String toggleSound;
    public final String hint;
    /** Anzeigegruppe, Standard misc. */
    public final String group;
    /** Bevorzugtes Werkzeug zum Abbau, Standard pickaxe. */
    public final String tool;
    /** Geknackter Zielzustand; -1 = nicht knackbar. */
    public final int breakState;
    /** Art des Bruchs, Standard glass; leer wenn nicht knackbar. */
    public final String breakKind;
    /** Knacken je Quellzustand -> Zielzustand (-1 = kein Eingang). */
    public final int[] breakTo;
    /** Terminale Ziele des Knackens. */
    public final boolean[] broken;
    /** Leer-Bits dieser Art, 0..2. */
    public final int leerBits;

    /**
     * Wo ein Spec eine Property nicht angibt, gilt der Standard (Haerte 3, Resistenz 6, METAL-Sound).
     */
    private MachineSpec(String id, int sx, int sy, int sz, int states, List<List<double[]>> boxes,
            JsonObject o, List<List<List<double[]>>> stateBoxes) {
        this.id = id;
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        // The state count is raised to at least 1, so every per-state array has one or more
        // entries even when "states" is 0 or negative.
        this.states = Math.max(1, states);
        this.boxes = boxes;
        List<List<List<double[]>>> resolved = new ArrayList<>();
        for (int state = 0; state < this.states; state++) {
            // A state with no box list of its own, or with a null entry (load writes null for
            // states missing from parts_by_state), reuses the base model. As a result,
            // boxesByState has a non-null list for every state.
            resolved.add(state < stateBoxes.size() && stateBoxes.get(state) != null ? stateBoxes.get(state) : boxes);
        }
        this.boxesByState = resolved;
        this.sound = stringProp(o, "sound", "METAL");
        this.hardness = (float) doubleProp(o, "hardness", 3.0);
        this.resistance = (float) doubleProp(o, "resistance", 6.0);
        int[] lightLevels = new int[this.states];
        if (o.has("light")) {
            JsonArray ja = o.getAsJsonArray("light");
            for (int i = 0; i < lightLevels.length; i++) {
                // Indices past the end of the array reuse its last entry, so "light":[0,12] with 4
                // states gives 0,12,12,12. Each value is clamped to 0..15.
                lightLevels[i] = Math.max(0, Math.min(15, ja.get(Math.min(i, ja.size() - 1)).getAsInt()));
            }
        }
        this.light = lightLevels;
        // Toggling needs both the JSON flag and more than one state, so a single-state machine
        // never toggles even with "toggle": true.
        this.toggle = o.has("toggle") && o.get("toggle").getAsBoolean() && this.states > 1;
        this.toggleSound = stringProp(o, "toggle_sound", "minecraft:block.lever.click");
        this.hint = stringProp(o, "hint", "");
        this.group = stringProp(o, "group", "misc");
        this.tool = stringProp(o, "tool", "pickaxe");

        int fallback = o.has("break_state") && !o.get("break_state").isJsonNull()
                ? o.get("break_state").getAsInt() : -1;
        // break_state is only a fallback target. A value of 0 or one outside the state range is
        // dropped to -1, so state 0 can never be a crack target.
        if (fallback <= 0 || fallback >= this.states) {
            fallback = -1;
        }
        int[] to = new int[this.states];
        boolean[] isBroken = new boolean[this.states];
        Arrays.fill(to, -1);
        // break_map takes precedence over break_state. Entry i names the state that state i cracks
        // into, and null, 0, out-of-range or self targets leave -1. With 4 states, [3,2,null,3]
        // gives to = [3,2,-1,-1].
        if (o.has("break_map") && o.get("break_map").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("break_map");
            for (int i = 0; i < this.states && i < arr.size(); i++) {
                int target = arr.get(i).isJsonNull() ? -1 : arr.get(i).getAsInt();
                if (target > 0 && target < this.states && target != i) {
                    to[i] = target;
                }
            }
        } else if (fallback >= 0) {
            for (int i = 0; i < this.states; i++) {
                if (i != fallback) {
                    to[i] = fallback;
                }
            }
        }
        // Marks each reached target as broken and keeps the smallest target in first.
        int first = -1;
        for (int i = 0; i < this.states; i++) {
            if (to[i] >= 0) {
                isBroken[to[i]] = true;
                first = first < 0 ? to[i] : Math.min(first, to[i]);
            }
        }
        // Broken states are terminal: any state that is itself a target loses its own outgoing
        // edge, so cracking never chains. With 3 states, break_map [1,2] first gives to =
        // [1,2,-1]; states 1 and 2 are marked broken, which leaves [1,-1,-1].
        for (int i = 0; i < this.states; i++) {
            if (isBroken[i]) {
                to[i] = -1;
            }
        }
        this.breakTo = to;
        this.broken = isBroken;
        // The fallback wins when it is actually reached; otherwise the smallest target wins. With
        // to = [3,2,-1,-1] and break_state 3, both 2 and 3 are broken, so breakState is 3. Without
        // the fallback it would be 2.
        this.breakState = first < 0 ? -1 : (fallback >= 0 && isBroken[fallback] ? fallback : first);
        // breakKind stays empty whenever no state cracks, even if break_kind is given.
        this.breakKind = this.breakState < 0 ? "" : stringProp(o, "break_kind", "glass");
        // leer.bits is clamped to 0..2. A missing or non-object "leer" gives 0.
        this.leerBits = o.has("leer") && o.get("leer").isJsonObject()
                && o.getAsJsonObject("leer").has("bits")
                ? Math.max(0, Math.min(2, o.getAsJsonObject("leer").get("bits").getAsInt())) : 0;
    }

    public int breakTarget(int fromState) {
        // Out-of-range states return -1, the same value as "does not crack".
        return fromState >= 0 && fromState < breakTo.length ? breakTo[fromState] : -1;
    }

    /** Terminaler Break-Zustand (von {@link #breakTo} erreicht). */
    public boolean isBroken(int state) {
        return state >= 0 && state < broken.length && broken[state];
    }


    private static String stringProp(JsonObject o, String key, String fallback) {
        // A key holding JSON null counts as absent and yields the fallback, the same as a missing
        // key.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static double doubleProp(JsonObject o, String key, double fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : fallback;
    }

    public int parts() { return sx * sy * sz; }

    /**
     * Index = x + sx*(z + sz*y). With sx=3 and sz=2, part(1,1,1) = 1 + 3*(1+2) = 10, and px(10)=1,
     * pz(10)=(10/3)%2=1, py(10)=10/6=1 recover the coordinates.
     */
    public int part(int px, int py, int pz) { return px + sx * (pz + sz * py); }

    public int px(int part) { return part % sx; }

    public int pz(int part) { return (part / sx) % sz; }

    public int py(int part) { return part / (sx * sz); }

    /** Mitte in x, unterste Lage, z = 0. */
    public int anchor() { return part(sx / 2, 0, 0); }

    /**
     * Turns a missing resource into an IllegalStateException naming the path. The caller owns and
     * must close the returned stream.
     */
    static InputStream open(String path) {
        InputStream in = MachineSpec.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("b7_furniture: missing " + path);
        }
        return in;
    }

    /**
     * Parts are keyed by their decimal index "0" to "count-1". A missing key gives an empty box
     * list, so the result always has exactly count entries. Each box reads its first six numbers,
     * and any extra numbers are ignored.
     */
    private static List<List<double[]>> readParts(JsonObject boxesObj, int count) {
        List<List<double[]>> result = new ArrayList<>();
        for (int p = 0; p < count; p++) {
            List<double[]> partBoxes = new ArrayList<>();
            JsonArray arr = boxesObj.has(Integer.toString(p)) ? boxesObj.getAsJsonArray(Integer.toString(p))
                    : new JsonArray();
            for (JsonElement e : arr) {
                JsonArray a = e.getAsJsonArray();
                double[] b = new double[6];
                for (int i = 0; i < 6; i++) {
                    b[i] = a.get(i).getAsDouble();
                }
                partBoxes.add(b);
            }
            result.add(partBoxes);
        }
        return result;
    }

    public static MachineSpec load(String art) {
        String path = "/data/b7_furniture/b7_machine/" + art + ".json";
        try (Reader r = new InputStreamReader(open(path), StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            JsonArray size = o.getAsJsonArray("size");
            int sx = size.get(0).getAsInt();
            int sy = size.get(1).getAsInt();
            int sz = size.get(2).getAsInt();
            // Without "states" the machine has a single state.
            int states = o.has("states") ? o.get("states").getAsInt() : 1;
            List<List<double[]>> base = readParts(o.getAsJsonObject("parts"), sx * sy * sz);
            List<List<List<double[]>>> perState = new ArrayList<>();
            // Index 0 is always the base model, so parts_by_state is read only from key "1"
            // upward; a "0" key there is ignored.
            perState.add(base);
            JsonObject byState = o.has("parts_by_state") ? o.getAsJsonObject("parts_by_state") : new JsonObject();
            for (int s = 1; s < states; s++) {
                perState.add(byState.has(Integer.toString(s))
                        ? readParts(byState.getAsJsonObject(Integer.toString(s)), sx * sy * sz) : null);
            }
            JsonObject props = o.has("props") ? o.getAsJsonObject("props") : new JsonObject();
            return new MachineSpec(art, sx, sy, sz, states, base, props, perState);
        } catch (Exception e) {
            throw new IllegalStateException("b7_furniture: cannot read machine spec " + path, e);
        }
    }
}
