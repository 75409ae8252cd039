// Stand-in for FML's mod loading: finds each mod through its META-INF/neoforge.mods.toml, builds
// its @Mod classes for the side (with the bus, container and side their constructors ask for),
// fires registration for blocks, then items, then the other registries, then common setup and its
// queued work; on a client, Ponder then gathers its plugins' scenes.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.simibubi.create.AllItems;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"");

    private ModLoader() {
    }

    /**
     * Loads every mod on the class path once per JVM. Minecraft, NeoForge, Create and Ponder are
     * always there; {@code installedMods} names the optional mods this run has installed.
     */
    public static void load(Dist dist, String... installedMods) throws Exception {
        ModList modList = ModList.get();
        Collections.addAll(modList.getModIds(), "minecraft", "neoforge", "create", "ponder");
        Collections.addAll(modList.getModIds(), installedMods);
        List<IEventBus> buses = new ArrayList<>();
        IEventBus createBus = BusBuilder.builder().build();
        createBus.addListener(RegisterEvent.class, AllItems::register);
        buses.add(createBus);

        ClassLoader classLoader = ModLoader.class.getClassLoader();
        for (URL modsToml : Collections.list(classLoader.getResources(MODS_TOML))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            for (String section : read(modsToml).split("\\[\\[")) {
                Matcher modId = MOD_ID.matcher(section);
                if (!section.startsWith("mods]]") || !modId.find()) continue;
                IEventBus bus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId.group(1));
                modList.getModIds().add(container.getModId());
                buses.add(bus);
                for (Class<?> modClass : findModClasses(root, classLoader, container.getModId(), dist)) {
                    // Takes the first public constructor, whereas NeoForge requires a mod class to
                    // have exactly one.
                    Constructor<?> constructor = modClass.getConstructors()[0];
                    // Any parameter other than the bus or container is given the side, whereas
                    // NeoForge rejects parameter types it does not support.
                    Object[] arguments = Stream.of(constructor.getParameterTypes())
                            .map(type -> type == IEventBus.class ? bus : type == ModContainer.class ? container : dist)
                            .toArray();
                    constructor.newInstance(arguments);
                }
            }
        }

        for (ResourceLocation registry : BuiltInRegistries.REGISTRY.keySet()) {
            buses.forEach(bus -> bus.post(new RegisterEvent(BuiltInRegistries.REGISTRY.get(registry).key())));
        }
        for (IEventBus bus : buses) {
            // Each bus's queued work runs right after its own event and before the next bus sees
            // setup. In NeoForge, every mod gets the event first and queued work runs afterwards.
            bus.post(new FMLCommonSetupEvent()).getWork().forEach(Runnable::run);
        }
        if (dist == Dist.CLIENT) PonderIndex.registerAll();
    }

    private static List<Class<?>> findModClasses(Path root, ClassLoader classLoader, String modId, Dist dist)
            throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            Mod mod = Class.forName(name, false, classLoader).getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(dist)) {
                found.add(Class.forName(name, true, classLoader));
            }
        }
        return found;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
