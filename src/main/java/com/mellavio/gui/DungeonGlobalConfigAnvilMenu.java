package com.mellavio.gui;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.MarkerPalette;
import com.mellavio.host.HostManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Generic anvil-backed editor for COMMON-config entries (per
 * {@link ConfigKind}). The {@code dungeonName} field is kept on the menu
 * so the post-edit settings page reopens under the same context. Writes
 * go to the global COMMON spec and persist via {@code SPEC.save()}.
 */
public final class DungeonGlobalConfigAnvilMenu extends AnvilMenu {

    private final Inventory inv;
    private final String dungeonName;
    private final ConfigKind kind;
    private String currentText;

    /**
     * For an unknown id, kind stays null and every later step treats the menu as inert.
     * currentText keeps the real seed even when the paper shows a single space, so taking without
     * typing writes back an unchanged empty value.
     */
    public DungeonGlobalConfigAnvilMenu(int id, Inventory inv,
                                        String dungeonName, String configKindId) {
        super(id, inv, ContainerLevelAccess.f_39287_);
        this.inv = inv;
        this.dungeonName = dungeonName;
        ConfigKind resolved = ConfigKind.byId(configKindId);
        if (resolved == null) {
            MellaVio.LOGGER.warn("GlobalConfigAnvil: unknown config id '{}'", configKindId);
        }
        this.kind = resolved;
        String seed = resolved != null ? resolved.currentValue() : "";
        this.currentText = seed;
        ItemStack paper = new ItemStack(Items.f_42516_, 1);
        paper.m_41714_(Component.m_237113_(seed.isEmpty() ? " " : seed));
        this.f_39769_.m_6836_(0, paper);
        m_6640_();
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /**
     * The paper seeded into the input slots belongs to the editor: clicks on slots 0 and 1 are
     * ignored and double-click collecting skips them (and the result, as the game's anvil does), so
     * the player never takes it out.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == 0 || slotId == 1) return;
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) { return slot.f_40218_ != f_39769_ && slot.f_40218_ != f_39768_; }

    /**
     * Shift-click moves nothing. On the result slot (2) it applies the value as taking it does, so
     * the preview paper never lands in the inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index == 2 && m_142621_().m_41619_()) m_142365_(player, f_39768_.m_8020_(0));
        return ItemStack.f_41583_;
    }

    @Override
    protected boolean m_6560_(Player player, boolean hasStack) {
        Integer parsed = tryParseInt(currentText);
        return hasStack && (kind.type != ConfigKind.Type.INT || parsed != null && parsed >= kind.intMin && parsed <= kind.intMax);
    }

    @Override
    public boolean m_39020_(String name) {
        currentText = name == null ? "" : name;
        return super.m_39020_(name);
    }

    @Override
    public void m_6640_() {
        // With no resolved kind the result slot is always empty.
        if (kind == null) {
            f_39768_.m_6836_(0, ItemStack.f_41583_);
            m_38946_();
            return;
        }
        ItemStack input = f_39769_.m_8020_(0);
        if (input.m_41619_()) {
            f_39768_.m_6836_(0, ItemStack.f_41583_);
            m_38946_();
            return;
        }
        // For INT rows, validate against [min, max] before enabling TAKE.
        // STRING and BOOL rows accept any input.
        if (kind.type == ConfigKind.Type.INT) {
            Integer parsed = tryParseInt(currentText);
            if (parsed == null || parsed < kind.intMin || parsed > kind.intMax) {
            ItemStack invalid = new ItemStack(Items.f_42127_);
            invalid.m_41714_(Component.m_237113_(
                    "Type an integer in [" + kind.intMin + ", " + kind.intMax + "], then click")
                .m_130940_(ChatFormatting.RED));
            f_39768_.m_6836_(0, invalid);
            m_38946_();
            return;
            }
            ItemStack out = new ItemStack(Items.f_42516_);
            out.m_41714_(Component.m_237113_(kind.label + " = " + parsed)
                .m_130940_(ChatFormatting.GREEN));
            f_39768_.m_6836_(0, out);
        } else {
            String text = currentText == null ? "" : currentText;
            ItemStack out = new ItemStack(Items.f_42516_);
            out.m_41714_(Component.m_237113_(kind.label + " = "
                    + (text.isEmpty() ? "(empty)" : text))
                .m_130940_(ChatFormatting.GREEN));
            f_39768_.m_6836_(0, out);
        }
        m_38946_();
    }

    private static Integer tryParseInt(String s) {
        if (s == null) return null;
        try { return Integer.parseInt(s.trim()); }
        catch (NumberFormatException ex) { return null; }
    }

    @Override
    protected void m_142365_(Player player, ItemStack stack) {
        if (kind == null) {
            if (player instanceof ServerPlayer sp) sp.m_6915_();
            return;
        }
        // The range check is repeated on take, so an out-of-range or non-integer INT value is
        // never written.
        if (kind.type == ConfigKind.Type.INT) {
            Integer parsed = tryParseInt(currentText);
            if (parsed == null || parsed < kind.intMin || parsed > kind.intMax) return;
        }
        // The setter runs before save, and the palette rebuild runs after both. A RuntimeException
        // at any of these steps is only logged, and the player is still returned to the settings
        // page.
        try {
            kind.setRawValue(currentText == null ? "" : currentText);
            MellaVioConfig.SPEC.save();
            MarkerPalette.rebuildFromConfig();
            MellaVio.LOGGER.info("GlobalConfig: '{}' set to '{}'",
                kind.id, kind.currentValue());
            // Spawn anchor edits move the paste origin; re-paste the
            // active dungeon if the anchor changed.
            if (("spawnX".equals(kind.id)
                    || "spawnY".equals(kind.id)
                    || "spawnZ".equals(kind.id))
                    && player instanceof ServerPlayer sp) {
                HostManager.repasteIfAnchorChanged(sp.m_20194_());
            }
        } catch (RuntimeException ex) {
            MellaVio.LOGGER.warn("GlobalConfig: failed to apply '{}'", kind.id, ex);
        }

        if (player instanceof ServerPlayer sp) {
            sp.f_36096_.m_142503_(ItemStack.f_41583_);
            sp.m_6915_();
            reopenManage(sp);
        }
    }

    /**
     * A null dungeonName gives the "Global Configs" title, and that null is passed on to the new
     * manage menu.
     */
    private void reopenManage(ServerPlayer sp) {
        String dn = dungeonName;
        Component title = dn == null
            ? Component.m_237113_("Global Configs")
            : Component.m_237113_("Manage: " + dn);
        sp.m_5893_(new SimpleMenuProvider((id, pinv, p) -> {
            DungeonManageMenu menu = new DungeonManageMenu(
                id, pinv, new SimpleContainer(54), dn);
            DungeonManageMenuTicker.register(menu);
            menu.openGlobalConfigPage();
            return menu;
        }, title));
    }
}
