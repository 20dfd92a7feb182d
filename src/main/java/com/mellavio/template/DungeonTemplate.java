/*
 * Holds one captured dungeon: its name, the world position and dimension id it was taken from, the
 * structure snapshot, a list of entity tags kept beside the snapshot, and an optional marker
 * index. save packs these into one compound tag with a Meta section plus named sections for the
 * rest, and load rebuilds an instance from such a tag, resolving the snapshot's block palette
 * through the given level. All fields are final, and the two shorter constructors fill in an empty
 * entity list and a null marker index.
 */
package com.mellavio.template;

import com.mellavio.host.DungeonMarkerScan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * One named dungeon template on disk. Composed of a {@link StructureTemplate}
 * (palette + block coordinates, paletted NBT), a {@link ListTag} of stripped
 * super-glue entity records (see {@link DungeonCapture#captureGlue}), and optionally
 * a {@link DungeonMarkerScan.MarkerIndex} of marker positions captured with the template.
 */
public final class DungeonTemplate {

    /**
     * Top-level keys shared by save and load; renaming one makes files written earlier load
     * without that section.
     */
    public static final String TAG_META = "Meta";
    public static final String TAG_TEMPLATE = "Template";
    public static final String TAG_GLUE = "Glue";
    public static final String TAG_MARKERS = "Markers";

    public static final String META_NAME = "Name";
    public static final String META_ORIGIN_X = "OriginX";
    public static final String META_ORIGIN_Y = "OriginY";
    public static final String META_ORIGIN_Z = "OriginZ";
    public static final String META_ORIGIN_DIM = "OriginDim";
    /**
     * The size keys are written by save but never read by load, which takes the size from the
     * snapshot instead.
     */
    public static final String META_SIZE_X = "SizeX";
    public static final String META_SIZE_Y = "SizeY";
    public static final String META_SIZE_Z = "SizeZ";

    private final String name;
    private final BlockPos origin;
    private final String originDim;
    private final StructureTemplate template;
    private final ListTag glueData;
    /** Index of tracked block-positions captured at template-time. {@code null} when the
     *  template was created or loaded without one. */
    @Nullable private final DungeonMarkerScan.MarkerIndex markerIndex;

    public DungeonTemplate(String name, BlockPos origin, String originDim, StructureTemplate template) {
        this(name, origin, originDim, template, new ListTag(), null);
    }

    public DungeonTemplate(String name, BlockPos origin, String originDim, StructureTemplate template, ListTag glueData) {
        this(name, origin, originDim, template, glueData, null);
    }

    public DungeonTemplate(String name, BlockPos origin, String originDim, StructureTemplate template,
                           ListTag glueData, @Nullable DungeonMarkerScan.MarkerIndex markerIndex) {
        this.name = name;
        this.origin = origin.m_7949_();
        this.originDim = originDim;
        this.template = template;
        this.glueData = glueData;
        this.markerIndex = markerIndex;
    }

    public String name() { return name; }
    public BlockPos origin() { return origin; }
    public String originDim() { return originDim; }
    public StructureTemplate template() { return template; }
    /**
     * Reads the snapshot directly, so the result matches the stored blocks, not the Meta size
     * fields.
     */
    public Vec3i size() { return template.m_163801_(); }
    public ListTag glueData() { return glueData; }
    @Nullable public DungeonMarkerScan.MarkerIndex markerIndex() { return markerIndex; }

    public CompoundTag save() {
        CompoundTag root = new CompoundTag();
        CompoundTag meta = new CompoundTag();
        meta.m_128359_(META_NAME, name);
        meta.m_128405_(META_ORIGIN_X, origin.m_123341_());
        meta.m_128405_(META_ORIGIN_Y, origin.m_123342_());
        meta.m_128405_(META_ORIGIN_Z, origin.m_123343_());
        meta.m_128359_(META_ORIGIN_DIM, originDim);
        Vec3i s = template.m_163801_();
        meta.m_128405_(META_SIZE_X, s.m_123341_());
        meta.m_128405_(META_SIZE_Y, s.m_123342_());
        meta.m_128405_(META_SIZE_Z, s.m_123343_());
        root.m_128365_(TAG_META, meta);
        root.m_128365_(TAG_TEMPLATE, template.m_74618_(new CompoundTag()));
        // An empty list is left out; load turns an absent Glue key back into an empty list, so the
        // round trip gives the same result.
        if (!glueData.isEmpty()) root.m_128365_(TAG_GLUE, glueData);
        // Left out when null; load then yields null again, keeping "no index" distinct from an
        // index with zero markers.
        if (markerIndex != null) root.m_128365_(TAG_MARKERS, markerIndex.save());
        return root;
    }

    public static DungeonTemplate load(ServerLevel level, CompoundTag root) {
        CompoundTag meta = root.m_128469_(TAG_META);
        // The block lookup comes from the level passed in, so the same saved tag resolves its
        // palette against whichever level loads it.
        HolderGetter<net.minecraft.world.level.block.Block> blocks = level.m_246945_(net.minecraft.core.registries.Registries.f_256747_);
        StructureTemplate tpl = new StructureTemplate();
        tpl.m_246595_(blocks, root.m_128469_(TAG_TEMPLATE));
        // NBT type ids: 9 = list, 10 = compound.
        ListTag glue = root.m_128425_(TAG_GLUE, 9) ? root.m_128437_(TAG_GLUE, 10) : new ListTag();
        // A Markers entry stored as anything other than a compound is ignored and gives a null
        // index.
        DungeonMarkerScan.MarkerIndex idx = root.m_128425_(TAG_MARKERS, 10)
                ? DungeonMarkerScan.MarkerIndex.load(root.m_128469_(TAG_MARKERS)) : null;
        // The origin is rebuilt from the three integer Meta fields, and the name and dimension
        // strings are taken exactly as stored.
        return new DungeonTemplate(
                meta.m_128461_(META_NAME),
                new BlockPos(meta.m_128451_(META_ORIGIN_X), meta.m_128451_(META_ORIGIN_Y), meta.m_128451_(META_ORIGIN_Z)),
                meta.m_128461_(META_ORIGIN_DIM),
                tpl,
                glue,
                idx
        );
    }
}
