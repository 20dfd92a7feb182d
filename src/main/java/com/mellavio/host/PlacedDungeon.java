package com.mellavio.host;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * @param name      registered template name (echoed in chat/log)
 * @param min       minimum-corner of the bounding box in the host dim
 * @param max       maximum-corner of the bounding box in the host dim
 * @param spawnPad  host-dim absolute spawn-pad position, or {@code null} when none is set
 */
public record PlacedDungeon(String name, BlockPos min, BlockPos max, @Nullable BlockPos spawnPad) {}
