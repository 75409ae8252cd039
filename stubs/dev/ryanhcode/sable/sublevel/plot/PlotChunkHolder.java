// Stand-in for Sable's holder of one loaded plot chunk.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public record PlotChunkHolder(LevelChunk chunk) {
    public LevelChunk getChunk() {
        return chunk;
    }
}
