// Stand-in for Create's data components: the air a backtank holds.
package com.simibubi.create;

import net.minecraft.core.component.DataComponentType;

public final class AllDataComponents {
    public static final DataComponentType<Integer> BACKTANK_AIR = new DataComponentType<>("backtank_air");

    private AllDataComponents() {
    }
}
