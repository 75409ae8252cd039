// Stand-in for Sable's pose: where a sub-level sits in the world, as a translation.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public record Pose3d(Vec3 translation) {
    public Vec3 transformPosition(Vec3 local) {
        return local.add(translation);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        return world.subtract(translation);
    }
}
