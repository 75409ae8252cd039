// Stand-in for Ponder's text box colours.
package net.createmod.ponder.api;

public enum PonderPalette {
    RED, GREEN, BLUE, MEDIUM, INPUT, OUTPUT
}
