// Stand-in for Ponder's scene building helpers: grid positions, selections and vectors.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    /**
     * Unlike Ponder, where grid, select and vector give separate helper objects, each one here
     * returns this same object.
     */
    public SceneBuildingUtil grid() {
        return this;
    }

    public SceneBuildingUtil select() {
        return this;
    }

    public SceneBuildingUtil vector() {
        return this;
    }

    public BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
        return new Selection(at(x1, y1, z1), at(x2, y2, z2));
    }

    public Selection position(BlockPos pos) {
        return new Selection(pos, pos);
    }

    public Vec3 topOf(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
    }

    public record Selection(BlockPos from, BlockPos to) {
    }
}
