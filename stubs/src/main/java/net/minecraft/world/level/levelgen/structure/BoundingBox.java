// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.BoundingBox (no game jar is served here).
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX); this.minY = Math.min(minY, maxY); this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX); this.maxY = Math.max(minY, maxY); this.maxZ = Math.max(minZ, maxZ);
    }

    /**
     * The text differs from vanilla, which lists named fields through MoreObjects.toStringHelper.
     */
    @Override public String toString() {
        return "BoundingBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
