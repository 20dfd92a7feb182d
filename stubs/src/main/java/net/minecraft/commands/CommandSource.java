// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSource (no game jar is served here).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Something that receives command feedback. */
public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);

    default void sendSystemMessage(Component message) { m_213846_(message); }
}
