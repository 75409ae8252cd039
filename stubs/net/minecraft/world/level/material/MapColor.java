// Stand-in for Minecraft's map colours.
package net.minecraft.world.level.material;

public enum MapColor {
    COLOR_GRAY, COLOR_GREEN, DEEPSLATE
}
