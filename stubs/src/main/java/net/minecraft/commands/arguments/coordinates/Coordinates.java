// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.Coordinates (no game jar is served here).
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A parsed position, resolved against a command source. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    BlockPos getBlockPos(CommandSourceStack source);
}
