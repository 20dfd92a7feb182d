// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader (no Brigadier jar is served here).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
    int getCursor();
    String getRemaining();
    boolean canRead(int length);
    boolean canRead();
    char peek();
}
