package host.mixin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the host's class loading: the system class loader of the start and of the tests
 * (set with {@code -Djava.system.class.loader=host.mixin.GameClassLoader}). It defines the classes
 * of the class path's directories itself (the mods, the stand-ins, the host and the tests), passing
 * each through Mixin as it loads, so the mixins the mods' configs list are applied as the game's
 * loader applies them; library jars and this package come from the parent. Mixin starts before the
 * first class is defined, with the configs named by {@code [[mixins]] config="..."} in each
 * {@code META-INF/neoforge.mods.toml}.
 */
public final class GameClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static GameClassLoader instance;
    private IMixinTransformer transformer;
    private boolean starting;

    /** Made by the JVM as its system class loader, with the application class loader as parent. */
    public GameClassLoader(ClassLoader parent) {
        super(directories(), parent);
        instance = this;
    }

    static GameClassLoader instance() {
        return instance;
    }

    /** The class path's directories: the classes this loader defines. */
    private static URL[] directories() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (!file.isDirectory()) continue;
            try {
                urls.add(file.toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return urls.toArray(URL[]::new);
    }

    /**
     * The stand-ins of other mods that the mods find only by looking their classes up, by package,
     * and the mod each belongs to: without that mod in {@code -Dhost.mods} its classes are absent,
     * as an uninstalled mod's are.
     */
    private static final Map<String, String> OTHER_MODS = Map.of("com.dtc.immersiveloot.", "b7_loot", "de.ixvenia.dtccore.", "b7_core",
            "de.ixvenia.b7arsenal.", "b7_arsenal", "com.dtc.cities.", "b7_cities", "de.sevendaystocraft.settlements.", "b7_settlements",
            "de.calsator.behelf.", "behelf", "net.caffeinemc.mods.lithium.", "lithium");

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (Map.Entry<String, String> mod : OTHER_MODS.entrySet()) {
            if (name.startsWith(mod.getKey()) && !List.of(System.getProperty("host.mods", "").split(",")).contains(mod.getValue())) {
                throw new ClassNotFoundException(name + " (" + mod.getValue() + " is not installed)");
            }
        }
        String file = name.replace('.', '/') + ".class";
        URL url = name.startsWith("host.mixin.") ? null : findResource(file);
        if (url == null) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                startMixin();
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                String root = url.toString().substring(0, url.toString().length() - file.length());
                try {
                    type = defineClass(name, bytes, 0, bytes.length, new CodeSource(new URL(root), (Certificate[]) null));
                } catch (MalformedURLException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    /** The directories are on the parent's class path too: each resource is listed once. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Map<String, URL> urls = new LinkedHashMap<>();
        for (URL url : Collections.list(findResources(name))) urls.putIfAbsent(url.toString(), url);
        for (URL url : Collections.list(getParent().getResources(name))) urls.putIfAbsent(url.toString(), url);
        return Collections.enumeration(urls.values());
    }

    /** Starts Mixin and MixinExtras once, with the configs the mods name, and enters the default phase. */
    private synchronized void startMixin() {
        if (transformer != null || starting) return;
        starting = true;
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        transformer = MixinService.createTransformer();
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin did not start", e);
        }
    }

    /** The mixin configs the mods' metadata names in its {@code [[mixins]]} entries. */
    private List<String> configs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    boolean mixins = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        line = line.strip();
                        if (line.startsWith("[")) mixins = line.equals("[[mixins]]");
                        else if (mixins && line.startsWith("config") && line.contains("=")) {
                            configs.add(line.substring(line.indexOf('=') + 1).strip().replace("\"", ""));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
