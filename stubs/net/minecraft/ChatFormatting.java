// Stand-in for Minecraft's text colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, GOLD, GRAY, GREEN, AQUA, RED, YELLOW
}
