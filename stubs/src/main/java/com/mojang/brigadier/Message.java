// Stand-in for Brigadier's com.mojang.brigadier.Message (no Brigadier jar is served here).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
