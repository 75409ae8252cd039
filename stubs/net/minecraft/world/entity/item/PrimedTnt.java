// Stand-in for Minecraft's primed TNT and its fuse.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(Level level, double x, double y, double z) {
        super(level, x, y, z, 0.98F);
    }

    public int getFuse() {
        return fuse;
    }

    /**
     * Nothing here counts the fuse down or explodes; the game does both each tick.
     */
    public void setFuse(int fuse) {
        this.fuse = fuse;
    }
}
