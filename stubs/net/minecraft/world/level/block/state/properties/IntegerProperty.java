// Stand-in for Minecraft's integer block state property.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
    private final String name;
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    /**
     * Takes any bounds, whereas Minecraft throws when min is negative or max is not above min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    public String getName() {
        return name;
    }

    public int getMin() {
        return min;
    }

    public boolean isPossibleValue(int value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return name;
    }
}
