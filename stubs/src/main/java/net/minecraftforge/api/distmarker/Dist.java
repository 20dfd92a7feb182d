// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (no Forge jar is served here).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
