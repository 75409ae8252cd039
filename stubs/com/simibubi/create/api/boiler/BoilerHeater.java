// Stand-in for Create's boiler heaters: a block's heater gives the heat a boiler above it reads.
package com.simibubi.create.api.boiler;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BoilerHeater {
    /** What a block with no heater gives. */
    float NO_HEAT = -1.0F;

    SimpleRegistry<Block, BoilerHeater> REGISTRY = SimpleRegistry.create();

    float getHeat(Level level, BlockPos pos, BlockState state);

    /** The look-up a boiler makes for the block under it. */
    static float findHeat(Level level, BlockPos pos, BlockState state) {
        BoilerHeater heater = REGISTRY.get(state.getBlock());
        return heater == null ? NO_HEAT : heater.getHeat(level, pos, state);
    }
}
