// Stand-in for Minecraft's state definitions: the properties a block declares, each starting at its
// lowest value.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) {
        this.any = any;
    }

    public S any() {
        return any;
    }

    public static class Builder<O, S> {
        private final Map<IntegerProperty, Integer> defaults = new HashMap<>();

        public Builder<O, S> add(IntegerProperty... properties) {
            for (IntegerProperty property : properties) defaults.put(property, property.getMin());
            return this;
        }

        public StateDefinition<O, S> create(O owner, BiFunction<O, Map<IntegerProperty, Integer>, S> factory) {
            // Builds only the default state, unlike Minecraft, which builds every combination of
            // values up front.
            return new StateDefinition<>(factory.apply(owner, Map.copyOf(defaults)));
        }
    }
}
