// Stand-in for Sable's sub-level: a plot of its level's chunks, placed in the world by a pose.
package dev.ryanhcode.sable.sublevel;

import java.util.List;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class SubLevel {
    private final LevelPlot plot;
    private final Pose3d pose;

    public SubLevel(Level level, List<ChunkPos> chunks, Pose3d pose) {
        this.plot = new LevelPlot(level, chunks, this);
        this.pose = pose;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return pose;
    }
}
