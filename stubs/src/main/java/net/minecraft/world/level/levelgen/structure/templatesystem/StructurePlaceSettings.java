// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (no game jar is served here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/** Only Mirror.NONE and Rotation.NONE exist in the stand-in, so placement never transforms positions. */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    boolean ignoreEntities;

    /** setIgnoreEntities. */
    public StructurePlaceSettings m_74392_(boolean ignore) { ignoreEntities = ignore; return this; }

    /** setMirror. */
    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }

    /** setRotation. */
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
}
