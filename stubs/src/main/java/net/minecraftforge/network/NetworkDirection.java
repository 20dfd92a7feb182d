// Stand-in for Forge's net.minecraftforge.network.NetworkDirection (no Forge jar is served here).
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
