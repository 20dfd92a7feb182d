// Stand-in only: the console host's own commands, doing the game's part (no Minecraft server is served here).
package standin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.sk89q.worldedit.forge.ForgeWorldEdit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * The host commands (README "Host commands"): each reads its words from one greedy argument and works on
 * the stand-in's real state, firing the Forge events the game fires. Players default to the command's
 * player, else the host's current player; dimensions default to the source's level.
 */
final class HostCommands {
    private final ConsoleHost host;
    private final MinecraftServer server;

    HostCommands(ConsoleHost host) {
        this.host = host;
        this.server = host.server;
    }

    void register(CommandDispatcher<CommandSourceStack> d) {
        // world
        cmd(d, "tick", (s, a) -> {
            int n = a.has() ? a.i() : 1;
            for (int i = 0; i < n; i++) host.tick();
            say(s, "Ticked " + n + " (server tick " + server.tickCount + ")");
        });
        cmd(d, "setblock", (s, a) -> {
            BlockPos p = a.pos();
            BlockState st = block(a.next());
            // Only the block's default state is set, looked up from a bare registry id, unlike
            // vanilla /setblock, which also takes block-state properties, NBT and a replace, keep
            // or destroy mode.
            a.level(s).m_7731_(p, st, 3);
            say(s, "Changed the block at " + xyz(p) + " to " + id(st));
        });
        cmd(d, "fill", (s, a) -> {
            BlockPos p = a.pos(), q = a.pos();
            BlockState st = block(a.next());
            ServerLevel l = a.level(s);
            long n = (long) (Math.abs(p.m_123341_() - q.m_123341_()) + 1) * (Math.abs(p.m_123342_() - q.m_123342_()) + 1)
                    * (Math.abs(p.m_123343_() - q.m_123343_()) + 1);
            if (n > 32768) throw new Fail("Too many blocks in the specified area (maximum 32768, specified " + n + ")");
            // Every block in the box is replaced and the whole box is counted, unlike vanilla
            // /fill, which has destroy, hollow, keep, outline and replace modes and counts only
            // the blocks that actually changed.
            box(p, q, b -> l.m_7731_(b, st, 3));
            say(s, "Successfully filled " + n + " block(s)");
        });
        cmd(d, "blocks", (s, a) -> {
            BlockPos p = a.pos(), q = a.pos();
            ServerLevel l = a.level(s);
            int[] n = {0};
            box(p, q, b -> {
                BlockState st = l.m_8055_(b);
                if (!st.m_60795_()) { n[0]++; say(s, xyz(b) + " " + id(st) + contents(l.m_7702_(b))); }
            });
            say(s, n[0] + " non-air block(s) in " + dim(l));
        });
        cmd(d, "tp", (s, a) -> {
            Entity e = a.has() && !a.peek().matches("-?[0-9.]+") ? entity(a.next()) : self(s);
            // Coordinates must be plain numbers, unlike vanilla /tp, which also takes ~ and ^
            // relative coordinates and entity selectors and has no dimension argument.
            double x = a.d(), y = a.d(), z = a.d();
            ServerLevel l = a.has() ? level(a.next()) : (ServerLevel) e.m_9236_();
            if (e instanceof ServerPlayer p) p.m_8999_(l, x, y, z, p.m_146908_(), p.m_146909_());
            else {
                // a mob keeps its UUID across levels
                if (e.m_9236_() != l) { ((ServerLevel) e.m_9236_()).removeEntity(e); l.m_7967_(e); }
                e.m_7678_(x, y, z, e.m_146908_(), e.m_146909_());
            }
            say(s, "Teleported " + name(e) + " to " + x + ", " + y + ", " + z + " in " + dim(l));
        });
        cmd(d, "chunks", (s, a) -> {
            int n = 0;
            for (ServerLevel l : a.has() ? List.of(level(a.next())) : server.m_129785_())
                for (String t : ForgeChunkManager.describe(l)) { n++; say(s, dim(l) + ": " + t); }
            say(s, n + " forced chunk ticket(s)");
        });
        cmd(d, "save", (s, a) -> {
            host.save();
            say(s, "Saved the game");
        });
        cmd(d, "stop", (s, a) -> {
            say(s, "Stopping the server");
            host.stop();
        });

        // players
        cmd(d, "login", (s, a) -> {
            String n = a.next();
            if (server.getPlayerList().getPlayerByName(n) != null) throw new Fail(n + " is already online");
            ServerPlayer p = server.addPlayer(n, a.has() && a.next().equals("op"));
            say(s, name(p) + " logged in at " + xyz(p.m_20183_()) + " (" + p.m_20148_() + ")");
        });
        cmd(d, "logout", (s, a) -> {
            ServerPlayer p = player(a.next());
            if (p == host.currentPlayer()) throw new Fail("The current player " + name(p) + " stays online");
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            if (p.f_36096_ != p.f_36095_) p.m_6915_();
            server.removePlayer(p);
            say(s, name(p) + " logged out");
        });
        cmd(d, "op", (s, a) -> {
            ServerPlayer p = player(a.next());
            p.setPermissionLevel(4);
            say(s, "Made " + name(p) + " a server operator");
        });
        cmd(d, "deop", (s, a) -> {
            ServerPlayer p = player(a.next());
            p.setPermissionLevel(0);
            say(s, "Made " + name(p) + " no longer a server operator");
        });
        cmd(d, "give", (s, a) -> {
            ServerPlayer p = a.size() > 1 && server.getPlayerList().getPlayerByName(a.peek()) != null ? player(a.next()) : self(s);
            String itemId = a.next();
            Item item = reg(BuiltInRegistries.f_257033_, itemId, "item");
            int count = a.has() ? a.i() : 1;
            CompoundTag tag = a.nbt();
            for (int left = count; left > 0; ) {
                int n = Math.min(left, item.getMaxStackSize());
                left -= n;
                CompoundTag t = new CompoundTag();
                t.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.getKey(item)));
                t.putByte("Count", (byte) n);
                if (tag != null) t.m_128365_("tag", tag);
                ItemStack st = ItemStack.m_41712_(t);
                if (!p.m_150109_().m_36054_(st)) p.m_36176_(st, false);
            }
            say(s, "Gave " + count + " " + itemId + " to " + name(p));
        });
        cmd(d, "inv", (s, a) -> {
            ServerPlayer p = a.has() ? player(a.next()) : self(s);
            Inventory inv = p.m_150109_();
            say(s, name(p) + "'s inventory (selected hotbar slot " + inv.selected + "):");
            for (int i = 0; i < inv.m_6643_(); i++) if (!inv.m_8020_(i).m_41619_()) say(s, "slot " + i + ": " + stack(inv.m_8020_(i)));
        });
        cmd(d, "hold", (s, a) -> {
            int n = a.i();
            if (n < 0 || n > 8) throw new Fail("Hotbar slot must be 0-8, was " + n);
            ServerPlayer p = self(s);
            p.m_150109_().selected = n;
            say(s, name(p) + " holds hotbar slot " + n + ": " + stack(p.m_150109_().getSelected()));
        });
        cmd(d, "effect", (s, a) -> {
            LivingEntity e = living(a.next());
            String effect = a.next();
            // The duration is passed to MobEffectInstance in ticks, unlike vanilla /effect give,
            // which takes it in seconds and makes it optional.
            MobEffectInstance inst = new MobEffectInstance(reg(BuiltInRegistries.MOB_EFFECT, effect, "effect"), a.i(), a.has() ? a.i() : 0);
            say(s, (e.m_7292_(inst) ? "Applied " : "Could not apply ") + inst + " to " + name(e));
        });

        // entities
        cmd(d, "summon", (s, a) -> {
            EntityType<?> type = reg(BuiltInRegistries.f_256780_, a.next(), "entity type");
            double x = a.d(), y = a.d(), z = a.d();
            ServerLevel l = a.level(s);
            CompoundTag nbt = a.nbt();
            Entity e = type.m_20615_(l);
            if (e == null) throw new Fail("Unable to summon " + type);
            if (nbt != null) e.m_20258_(e.m_20240_(new CompoundTag()).m_128391_(nbt));
            e.m_7678_(x, y, z, e.m_146908_(), e.m_146909_());
            if (nbt == null && e instanceof Mob m) m.m_6518_(l, l.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
            if (!l.m_7967_(e)) throw new Fail("Unable to summon entity: duplicate UUID " + e.m_20148_());
            say(s, "Summoned new " + typeId(e) + " " + e.m_20148_());
        });
        cmd(d, "entities", (s, a) -> {
            int n = 0;
            for (ServerLevel l : a.has() ? List.of(level(a.next())) : server.m_129785_()) {
                for (Entity e : l.m_8583_()) {
                    n++;
                    say(s, e.m_20148_() + " " + typeId(e) + String.format(Locale.ROOT, " %.2f %.2f %.2f ", e.m_20185_(), e.m_20186_(), e.m_20189_())
                            + dim(l) + (e.m_6084_() ? " alive " : " dead ") + e.getPersistentData()
                            + (e instanceof ItemEntity ie ? " " + stack(ie.getItem()) : ""));
                }
            }
            say(s, n + " entit" + (n == 1 ? "y" : "ies"));
        });
        cmd(d, "kill", (s, a) -> {
            String t = a.next();
            ResourceLocation rl = ResourceLocation.m_135820_(t);
            EntityType<?> type = rl == null ? null : BuiltInRegistries.f_256780_.m_7745_(rl);
            List<Entity> list = new ArrayList<>();
            if (type == null) list.add(entity(t));
            else for (ServerLevel l : server.m_129785_()) for (Entity e : l.m_8583_()) if (e.m_6095_() == type) list.add(e);
            for (Entity e : list) {
                if (e instanceof LivingEntity le) le.m_6469_(le.m_269291_().m_287172_(), Float.MAX_VALUE);
                else e.m_146870_();
            }
            say(s, list.size() == 1 ? "Killed " + name(list.get(0)) : "Killed " + list.size() + " entities");
        });
        cmd(d, "attack", (s, a) -> {
            LivingEntity att = living(a.next()), vic = living(a.next());
            DamageSource src = att instanceof Player p ? vic.m_269291_().m_269075_(p) : vic.m_269291_().m_269333_(att);
            // The hit is always 1 damage, whatever the attacker holds or its attributes are,
            // unlike a game attack, which uses the attacker's attack damage.
            boolean hit = vic.m_6469_(src, 1f);
            say(s, name(att) + " attacked " + name(vic) + ": " + (hit ? "hit, health " + vic.m_21223_() : "no damage (cancelled or immune)"));
        });
        cmd(d, "target", (s, a) -> {
            if (!(entity(a.next()) instanceof Mob m)) throw new Fail("Not a mob");
            m.m_6710_(living(a.next()));
            LivingEntity t = m.m_5448_();
            say(s, name(m) + " targets " + (t == null ? "nothing" : name(t)));
        });

        // block events
        cmd(d, "break", (s, a) -> {
            ServerPlayer p = self(s);
            BlockPos pos = a.pos();
            ServerLevel l = p.m_284548_();
            BlockState st = l.m_8055_(pos);
            if (st.m_60795_()) throw new Fail("No block at " + xyz(pos));
            // Unlike a player breaking a block in the game, there are no reach, tool or game-mode
            // checks and nothing drops, so a block that is not cancelled simply becomes air.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(l, pos, st, p))) {
                say(s, "Breaking " + id(st) + " at " + xyz(pos) + " was cancelled");
            } else {
                l.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                say(s, name(p) + " broke " + id(st) + " at " + xyz(pos));
            }
        });
        cmd(d, "place", (s, a) -> {
            ServerPlayer p = self(s);
            BlockPos pos = a.pos();
            BlockState st = block(a.next());
            ServerLevel l = p.m_284548_();
            // The event is posted before the block is set, unlike Forge, which fires
            // EntityPlaceEvent after the item has placed the block and undoes the placement if the
            // event is cancelled.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(l, pos, st, p))) {
                say(s, "Placing " + id(st) + " at " + xyz(pos) + " was cancelled");
            } else {
                l.m_7731_(pos, st, 3);
                // placed from the held item (vanilla BlockItem): its BlockEntityTag goes into the new block entity
                ItemStack held = p.m_21205_();
                if (!held.m_41619_() && held.m_41720_() == st.m_60734_().m_5456_()) {
                    BlockEntity be = l.m_7702_(pos);
                    if (be != null && held.m_41737_("BlockEntityTag") != null) be.load(be.saveWithoutMetadata().m_128391_(held.m_41737_("BlockEntityTag")));
                    if (!p.m_150110_().f_35937_) held.m_41774_(1);
                }
                say(s, name(p) + " placed " + id(st) + " at " + xyz(pos));
            }
        });
        cmd(d, "explode", (s, a) -> {
            BlockPos c = a.pos();
            double r = a.d();
            ServerLevel l = s.m_81372_();
            List<BlockPos> hit = new ArrayList<>();
            int k = (int) Math.ceil(r);
            box(c.m_7918_(-k, -k, -k), c.m_7918_(k, k, k), b -> {
                double dx = b.m_123341_() - c.m_123341_(), dy = b.m_123342_() - c.m_123342_(), dz = b.m_123343_() - c.m_123343_();
                if (dx * dx + dy * dy + dz * dz <= r * r && !l.m_8055_(b).m_60795_()) hit.add(b);
            });
            int before = hit.size();
            ExplosionEvent.Detonate ev = new ExplosionEvent.Detonate(l, hit);
            MinecraftForge.EVENT_BUS.post(ev);
            // Unlike a game explosion, every non-air block in the sphere is cleared, with no blast
            // resistance, entity damage, drops or ExplosionEvent.Start.
            for (BlockPos b : ev.getAffectedBlocks()) l.m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
            say(s, "Explosion at " + xyz(c) + ": " + ev.getAffectedBlocks().size() + " of " + before + " block(s) destroyed");
        });

        // GUI
        cmd(d, "menu", (s, a) -> {
            ServerPlayer p = self(s);
            AbstractContainerMenu m = p.f_36096_;
            say(s, "Menu " + title(p) + " (" + m.slots.size() + " slots)");
            for (Slot sl : m.slots) if (sl.hasItem()) say(s, sl.index + ": " + stack(sl.getItem()));
            say(s, "carried: " + (m.m_142621_().m_41619_() ? "nothing" : stack(m.m_142621_())));
        });
        cmd(d, "click", (s, a) -> {
            ServerPlayer p = self(s);
            int slot = a.i(), button = a.has() ? a.i() : 0;
            ClickType type = a.has() ? ClickType.valueOf(a.next().toUpperCase(Locale.ROOT)) : ClickType.PICKUP;
            AbstractContainerMenu m = p.f_36096_;
            String t = title(p);
            m.m_150399_(slot, button, type, p);
            m.m_38946_();
            say(s, "Clicked slot " + slot + " (" + type + ", button " + button + ") in " + t);
        });
        cmd(d, "rename", (s, a) -> {
            if (!(self(s).f_36096_ instanceof AnvilMenu m)) throw new Fail("No anvil is open");
            m.m_39020_(a.raw);
            say(s, "Item name set to \"" + a.raw + "\"");
        });
        cmd(d, "close", (s, a) -> {
            ServerPlayer p = self(s);
            String t = title(p);
            p.m_6915_();
            say(s, "Closed " + t);
        });
        cmd(d, "suggest", (s, a) -> {
            String line = a.raw.startsWith("/") ? a.raw.substring(1) : a.raw;
            List<String> out = new ArrayList<>();
            for (Suggestion x : d.getCompletionSuggestions(d.parse(line, s)).join().getList()) out.add(x.getText());
            say(s, out.isEmpty() ? "No suggestions" : String.join(", ", out));
        });

        // WorldEdit stand-in: the console line "//pos1" reaches the dispatcher as "/pos1"
        if (Standins.isPresent("worldedit")) {
            cmd(d, "/pos1", (s, a) -> ForgeWorldEdit.setPos1(self(s), self(s).m_20183_()));
            cmd(d, "/pos2", (s, a) -> ForgeWorldEdit.setPos2(self(s), self(s).m_20183_()));
        }
    }

    private interface Body {
        void run(CommandSourceStack s, Args a) throws CommandSyntaxException;
    }

    /** A bad argument or a refused action: printed as the command's failure. */
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    /** {@code /name} or {@code /name <words...>}. */
    private void cmd(CommandDispatcher<CommandSourceStack> d, String name, Body body) {
        Command<CommandSourceStack> run = c -> {
            try {
                body.run(c.getSource(), new Args(rest(c)));
                return 1;
            } catch (Fail | IllegalArgumentException e) {
                c.getSource().m_81352_(Component.literal(e.getMessage()));
                return 0;
            }
        };
        d.register(Commands.m_82127_(name).executes(run)
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(run)));
    }

    private static String rest(CommandContext<CommandSourceStack> c) {
        try {
            return StringArgumentType.getString(c, "args");
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The words of a command; an SNBT compound, if any, is everything from the first '{'. */
    private final class Args {
        final String raw;
        private final String[] words;
        private final String snbt;
        private int i;

        Args(String raw) {
            this.raw = raw;
            int b = raw.indexOf('{');
            String head = (b < 0 ? raw : raw.substring(0, b)).trim();
            words = head.isEmpty() ? new String[0] : head.split("\\s+");
            snbt = b < 0 ? null : raw.substring(b);
        }

        boolean has() { return i < words.length; }
        int size() { return words.length - i; }
        String peek() { return has() ? words[i] : ""; }

        String next() {
            if (!has()) throw new Fail("Missing argument " + (i + 1));
            return words[i++];
        }

        int i() {
            String w = next();
            try { return Integer.parseInt(w); } catch (NumberFormatException e) { throw new Fail("Expected a whole number, got " + w); }
        }

        double d() {
            String w = next();
            try { return Double.parseDouble(w); } catch (NumberFormatException e) { throw new Fail("Expected a number, got " + w); }
        }

        BlockPos pos() { return new BlockPos(i(), i(), i()); }
        ServerLevel level(CommandSourceStack s) { return has() ? HostCommands.this.level(next()) : s.m_81372_(); }
        CompoundTag nbt() throws CommandSyntaxException { return snbt == null ? null : TagParser.m_129359_(snbt); }
    }

    private ServerPlayer self(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        return p != null ? p : host.currentPlayer();
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new Fail("No player named " + name + " is online");
        return p;
    }

    /** A player name or an entity UUID, in any level. */
    private Entity entity(String w) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(w);
        if (p != null) return p;
        try {
            UUID id = UUID.fromString(w);
            for (ServerLevel l : server.m_129785_()) {
                Entity e = l.getEntity(id);
                if (e != null) return e;
            }
        } catch (IllegalArgumentException notUuid) {
            // falls through to the failure
        }
        throw new Fail("No player or entity " + w);
    }

    private LivingEntity living(String w) {
        if (entity(w) instanceof LivingEntity e) return e;
        throw new Fail("Not a living entity: " + w);
    }

    private ServerLevel level(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        ServerLevel l = rl == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
        if (l == null) throw new Fail("Unknown dimension " + id);
        return l;
    }

    private static <T> T reg(MappedRegistry<T> r, String id, String what) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        T v = rl == null ? null : r.m_7745_(rl);
        if (v == null) throw new Fail("Unknown " + what + " " + id);
        return v;
    }

    private static BlockState block(String id) { return reg(BuiltInRegistries.BLOCK, id, "block").m_49966_(); }

    private static void box(BlockPos p, BlockPos q, java.util.function.Consumer<BlockPos> each) {
        for (int x = Math.min(p.m_123341_(), q.m_123341_()); x <= Math.max(p.m_123341_(), q.m_123341_()); x++)
            for (int y = Math.min(p.m_123342_(), q.m_123342_()); y <= Math.max(p.m_123342_(), q.m_123342_()); y++)
                for (int z = Math.min(p.m_123343_(), q.m_123343_()); z <= Math.max(p.m_123343_(), q.m_123343_()); z++)
                    each.accept(new BlockPos(x, y, z));
    }

    /** "minecraft:chest[facing=north]". */
    private static String id(BlockState st) { return st.toString().replaceFirst("^Block\\{(.*?)\\}", "$1"); }

    private static String xyz(BlockPos p) { return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_(); }

    private static String dim(ServerLevel l) { return l.m_46472_().m_135782_().toString(); }

    private static String typeId(Entity e) { return String.valueOf(BuiltInRegistries.f_256780_.getKey(e.m_6095_())); }

    private static String name(Entity e) { return e instanceof Player p ? p.m_36316_().getName() : typeId(e) + " " + e.m_20148_(); }

    private static String title(Player p) { return p.menuTitle == null ? "Inventory" : "\"" + p.menuTitle.getString() + "\""; }

    /** Item id, count, custom name and the mod's CncLoot/MellaVio NBT. */
    private static String stack(ItemStack st) {
        StringBuilder sb = new StringBuilder().append(BuiltInRegistries.f_257033_.getKey(st.m_41720_())).append(" x").append(st.m_41613_());
        if (st.hasCustomHoverName()) sb.append(" \"").append(st.m_41786_().getString()).append('"');
        for (String k : new String[] {"CncLoot", "MellaVio", "BlockEntityTag"}) if (st.m_41737_(k) != null) sb.append(' ').append(k).append(':').append(st.m_41737_(k));
        return sb.toString();
    }

    /** A container's non-empty slots with their NBT, as " [minecraft:bread x2, minecraft:bow x1 {Damage:40}]". */
    private static String contents(BlockEntity be) {
        if (!(be instanceof Container c)) return "";
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.m_6643_(); i++) {
            ItemStack st = c.m_8020_(i);
            if (!st.m_41619_()) out.add(stack(st) + (st.m_41783_() == null ? "" : " " + st.m_41783_()));
        }
        return " [" + String.join(", ", out) + "]";
    }

    private static void say(CommandSourceStack s, String text) { s.m_288197_(() -> Component.literal(text), false); }
}
