// Stand-in for Ponder's index: the plugins added, and once the client starts their scenes by
// component id, each of which can be played into a recording scene.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    public static final Map<ResourceLocation, List<StoryBoardEntry>> SCENES = new LinkedHashMap<>();
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static void registerAll() {
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), Function.identity()));
        }
    }

    public record StoryBoardEntry(ResourceLocation schematic, PonderStoryBoard board) {
        public SceneBuilder play() {
            // Only the schematic's namespace reaches the scene here, and the schematic file is
            // never read, unlike Ponder, which loads the scene's structure from it.
            SceneBuilder scene = new SceneBuilder(schematic.namespace());
            board.program(scene, new SceneBuildingUtil());
            return scene;
        }
    }
}
