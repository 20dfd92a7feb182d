// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.Shapes (no game jar is served here).
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}

    private static final VoxelShape EMPTY = shape(true), BLOCK = shape(false);

    private static VoxelShape shape(boolean empty) {
        return new VoxelShape() {
            @Override public boolean m_83281_() { return empty; }
        };
    }

    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }
    /** block (full cube) */
    public static VoxelShape m_83144_() { return BLOCK; }
}
