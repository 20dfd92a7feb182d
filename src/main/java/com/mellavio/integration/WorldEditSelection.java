package com.mellavio.integration;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Plain-data selection record usable by code that doesn't link WorldEdit. The
 * {@link WorldEditAdapter} body itself links WorldEdit classes.
 */
public record WorldEditSelection(ResourceKey<Level> dimension, BlockPos min, BlockPos max) {}
