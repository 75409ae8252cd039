// Stand-in for Sable's plot: the level chunks that hold one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.List;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    private final Level level;
    private final List<ChunkPos> chunks;
    private final SubLevel subLevel;

    public LevelPlot(Level level, List<ChunkPos> chunks, SubLevel subLevel) {
        this.level = level;
        this.chunks = chunks;
        this.subLevel = subLevel;
    }

    public boolean contains(ChunkPos pos) {
        return chunks.stream().anyMatch(chunk -> chunk.toLong() == pos.toLong());
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        return chunks.stream().map(chunk -> new PlotChunkHolder(level.getChunk(chunk.x, chunk.z))).toList();
    }
}
