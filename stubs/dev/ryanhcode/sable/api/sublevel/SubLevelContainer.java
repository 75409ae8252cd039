// Stand-in for Sable's per-level container of sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new HashMap<>();
    private final List<SubLevel> subLevels = new ArrayList<>();

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, key -> new SubLevelContainer());
    }

    public void add(SubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public List<SubLevel> getAllSubLevels() {
        return subLevels;
    }

    public LevelPlot getPlot(ChunkPos pos) {
        return subLevels.stream().map(SubLevel::getPlot).filter(plot -> plot.contains(pos)).findFirst().orElse(null);
    }

    public boolean inBounds(BlockPos pos) {
        return getPlot(new ChunkPos(pos)) != null;
    }
}
