// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (no Brigadier jar is served here).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
