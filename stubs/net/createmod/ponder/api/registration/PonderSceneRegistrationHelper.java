// Stand-in for Ponder's scene registration: storyboards kept by component id, their structure
// paths under the plugin's namespace.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyFunction;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyFunction) {
        this.namespace = namespace;
        this.keyFunction = keyFunction;
    }

    public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen) {
        return new PonderSceneRegistrationHelper<>(namespace, keyGen.andThen(keyFunction));
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(Stream.of(components).map(keyFunction).toList());
    }

    public class MultiSceneBuilder {
        private final List<ResourceLocation> components;

        private MultiSceneBuilder(List<ResourceLocation> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            ResourceLocation schematic = ResourceLocation.fromNamespaceAndPath(namespace, schematicPath);
            for (ResourceLocation component : components) {
                PonderIndex.SCENES.computeIfAbsent(component, id -> new ArrayList<>())
                        .add(new PonderIndex.StoryBoardEntry(schematic, storyBoard));
            }
            return this;
        }
    }
}
