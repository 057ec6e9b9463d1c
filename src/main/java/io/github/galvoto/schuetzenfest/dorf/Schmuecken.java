package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.FestfuehrerAnzeige;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckItems;
import io.github.galvoto.schuetzenfest.festschmuck.KettenSpannEntity;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Das Schmücken vor dem Umzug ({@link Marschschmuck} erzeugt die Arbeit) und die
 * <b>Schmuckkiste</b>: je Dorf eine Kiste neben dem Tisch, die steht, solange das Dorf
 * einen Schmucktrupp hat.
 *
 * <p>Wer Wimpelrolle, Fahne oder Maibaum in der Hand hält, bekommt die nächste noch offene
 * Stelle des Dorfes gezeigt ({@link #anzeige}); ohne Schmuck in der Hand zeigt die Anzeige
 * zur Kiste.
 *
 * <p>Gezählt wird jede Stelle einzeln ({@link Zaehler}) und mit einer Wertmarke aus der
 * Vereinskasse belohnt; ab {@link #ORDEN_AB} Stellen gibt es den {@link OrdenArt#SCHMUECKER}.
 */
public final class Schmuecken {

    // --- Texte ----------------------------------------------------------------------------

    public static final String P = "dorf.schuetzenfest.schmuecken.";

    /** Kiste auf, aber nichts zu schmücken. */
    public static final String KISTE_NICHTS = P + "kiste_nichts";
    /** Kiste auf, alles schon dabei; Argument: offene Stellen. */
    public static final String KISTE_HAST_SCHON = P + "kiste_hast_schon";
    /** Kiste auf, Schmuck gegeben; Argument: offene Stellen. */
    public static final String KISTE_GEGEBEN = P + "kiste_gegeben";
    /** Stelle erledigt, {@link #LOHN Lohn} gebucht; Argumente: gezählte Stellen, offene Stellen. */
    public static final String STELLE = P + "stelle";
    /** Stelle erledigt, die Vereinskasse zahlt nicht; Argumente wie {@link #STELLE}. */
    public static final String STELLE_OHNE_MARKE = P + "stelle_ohne_marke";
    /** Gesetzt, aber an keiner offenen Stelle. */
    public static final String FREI = P + "frei";
    /** Kein Platz für den Maibaum. */
    public static final String MAIE_KEIN_PLATZ = P + "maie_kein_platz";

    // --- Stellschrauben ---------------------------------------------------------------------

    /** Von so vielen geschmückten Stellen an winkt der {@link OrdenArt#SCHMUECKER}. */
    public static final int ORDEN_AB = 5;

    /** Wertmarken je geschmückter Stelle. */
    public static final int LOHN = 1;

    /** Zaunpfähle aus der Kiste und höchste gezählte Masthöhe. */
    public static final int MASTEN = 12;

    /** Wie weit die Kette waagerecht von ihrer Stelle hängen darf. */
    public static final double KETTE_TOLERANZ = 6.0;

    /** … und Fahne oder Maibaum. */
    public static final double STELLE_TOLERANZ = 3.0;

    /** Bis zu dieser waagerechten Entfernung wird die nächste Stelle gezeigt. */
    static final int ZEIGEN = 64;
    /** Ticks zwischen zwei Prüfungen. */
    static final int TAKT = 10;

    /** CustomData-Marke für Kistengut. */
    static final String MARKE = "schuetzenfest_schmuckkiste";

    private Schmuecken() {}

    /** Die Schmuckkiste eines Dorfes und wo sie steht. */
    public record Kiste(BlockPos dorf, BlockPos pos) {
        static final Codec<Kiste> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("dorf").forGetter(Kiste::dorf),
                BlockPos.CODEC.fieldOf("pos").forGetter(Kiste::pos)
        ).apply(i, Kiste::new));
    }

    public static final AttachmentType<List<Kiste>> KISTEN = AttachmentRegistry.create(
            Schuetzenfest.id("schmuckkisten"),
            b -> b.persistent(Kiste.CODEC.listOf()).initializer(List::of)
    );

    // --- Der Zähler --------------------------------------------------------------------------

    /**
     * Wie viele Stellen dieser Spieler an einem Dorf geschmückt hat, je Termin. Ein anderes
     * Dorf oder ein neuer Termin fängt von vorn an.
     */
    public record Zaehler(BlockPos dorf, long termin, int stellen) {

        /**
         * Zero spots. The first plusEins restarts the count unless village and appointment both
         * equal these values.
         */
        static final Zaehler LEER = new Zaehler(BlockPos.ZERO, Long.MIN_VALUE, 0);

        static final Codec<Zaehler> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("dorf").forGetter(Zaehler::dorf),
                Codec.LONG.fieldOf("termin").forGetter(Zaehler::termin),
                Codec.INT.fieldOf("stellen").forGetter(Zaehler::stellen)
        ).apply(i, Zaehler::new));

        /** Eine Stelle mehr — oder neu angefangen, wo Dorf und Termin nicht passen. */
        Zaehler plusEins(BlockPos d, long t) {
            // A different village or appointment restarts at 1, not 0, because the current spot
            // counts. Example: (A, 7, 4) plus A,7 gives 5; plus B,7 gives (B, 7, 1). The immutable
            // copy stops a mutable position from changing the stored village later.
            return d.equals(dorf) && t == termin ? new Zaehler(dorf, termin, stellen + 1)
                    : new Zaehler(d.immutable(), t, 1);
        }
    }

    /** Je Spieler; bleibt über den Tod hinaus erhalten. */
    public static final AttachmentType<Zaehler> ZAEHLER = AttachmentRegistry.create(
            Schuetzenfest.id("schmueck_zaehler"),
            b -> b.persistent(Zaehler.CODEC).initializer(() -> Zaehler.LEER).copyOnDeath()
    );

    // --- Gezeigte Stellen ---------------------------------------------------------------------

    /**
     * Wo jedem Spieler gerade ein Teppich gezeigt wird. Der Block wird nur ihm geschickt,
     * die Welt bleibt unverändert.
     */
    private static final Map<UUID, BlockPos> GEZEIGT = new HashMap<>();

    // --- Die Kiste -----------------------------------------------------------------------------

    /** Welche Art Schmuck ein Stück ist. */
    enum Art {
        /** Wimpelrolle und Zaunpfähle. */
        KETTE,
        /** Vereinsfahne. */
        FAHNE,
        /** Maibaum. */
        MAIE;

        boolean passt(Marschschmuck.Arbeit a) {
            return switch (this) {
                case KETTE -> a instanceof Marschschmuck.Quer;
                case FAHNE -> a instanceof Marschschmuck.Fahne;
                case MAIE -> a instanceof Marschschmuck.Maie;
            };
        }

        /** Welche Art das Stück ist, oder {@code null}. */
        static @Nullable Art von(ItemStack s) {
            // Fence posts count as chain material, the same as the pennant roll.
            if (s.is(FestschmuckItems.WIMPELROLLE) || s.is(Items.SPRUCE_FENCE)) return KETTE;
            if (s.is(FestschmuckBloecke.VEREINSFAHNE.asItem())) return FAHNE;
            if (s.is(DorfInhalte.MAIE)) return MAIE;
            return null;
        }
    }

    /** Ein Stück Kistengut, mit der {@link #MARKE}. */
    static ItemStack ausKiste(Item art, int anzahl) {
        ItemStack s = new ItemStack(art, anzahl);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(MARKE, true);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return s;
    }

    /**
     * Ob das Stück aus der Kiste stammt: der Maibaum zählt immer, sonst entscheidet die
     * {@link #MARKE}.
     */
    public static boolean ausKiste(ItemStack stack) {
        // Every maypole counts, whatever its origin.
        if (stack.is(DorfInhalte.MAIE)) return true;
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        return d != null && d.copyTag().getBooleanOr(MARKE, false);
    }

    static Optional<Kiste> kiste(ServerLevel level, BlockPos dorf) {
        return level.getAttachedOrCreate(KISTEN).stream().filter(k -> k.dorf().equals(dorf)).findFirst();
    }

    static Optional<Kiste> kisteAn(ServerLevel level, BlockPos pos) {
        return level.getAttachedOrCreate(KISTEN).stream().filter(k -> k.pos().equals(pos)).findFirst();
    }

    private static void kistenSetzen(ServerLevel level, List<Kiste> neu) {
        // Stores an unmodifiable copy, so callers must copy again before editing.
        level.setAttached(KISTEN, List.copyOf(neu));
    }

    /**
     * Ein freier, geladener Platz mit festem Boden auf Ringen bis drei Blöcke um den Tisch,
     * auf gleicher Höhe, darüber oder darunter.
     */
    static @Nullable BlockPos kistenPlatz(ServerLevel level, BlockPos tisch) {
        for (int r = 1; r <= 3; r++) {
            for (int dy : new int[]{0, 1, -1}) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Keeps only the outline of the square at distance r. This gives 8
                        // positions for r=1, 16 for r=2 and 24 for r=3. A nearer ring always wins
                        // over a better height; within a ring the same height is tried first.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos p = tisch.offset(dx, dy, dz);
                        // Unloaded positions are skipped rather than loaded. The floor must have a
                        // sturdy top face so the chest has something to stand on.
                        if (level.isLoaded(p) && level.getBlockState(p).isAir()
                                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Die Kiste steht, solange das Dorf einen Schmucktrupp hat; ohne Trupp wird sie
     * abgebaut und ausgetragen.
     */
    static void kistenPflegen(ServerLevel level, Dorf d) {
        boolean aktiv = Marschschmuck.trupp(d.zentrum()) != null;
        Optional<Kiste> k = kiste(level, d.zentrum());
        // Kiste nicht geladen: später wieder prüfen
        if (k.isPresent() && !level.isLoaded(k.get().pos())) return;
        // A record whose block is gone (for example, broken) counts as not standing. If the troop
        // is still active, a new chest is placed and the record is replaced.
        boolean steht = k.isPresent() && level.getBlockState(k.get().pos()).is(DorfInhalte.SCHMUCKKISTE);

        if (aktiv && !steht) {
            // With the table unloaded or no free spot, nothing happens; the next check tries
            // again.
            BlockPos p = level.isLoaded(d.tisch()) ? kistenPlatz(level, d.tisch()) : null;
            if (p == null) return;
            level.setBlock(p, DorfInhalte.SCHMUCKKISTE.defaultBlockState(), Block.UPDATE_ALL);
            // The stored list is unmodifiable (List.of or List.copyOf), so it is copied before
            // changing. Removing by village first keeps at most one chest per village.
            List<Kiste> neu = new ArrayList<>(level.getAttachedOrCreate(KISTEN));
            neu.removeIf(x -> x.dorf().equals(d.zentrum()));
            neu.add(new Kiste(d.zentrum().immutable(), p.immutable()));
            kistenSetzen(level, neu);
        } else if (!aktiv && k.isPresent()) {
            // The block is cleared only if it is still the chest; the record is dropped either
            // way.
            if (steht) level.setBlock(k.get().pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            List<Kiste> neu = new ArrayList<>(level.getAttachedOrCreate(KISTEN));
            neu.removeIf(x -> x.dorf().equals(d.zentrum()));
            kistenSetzen(level, neu);
        }
    }

    /**
     * Die Kiste wird geöffnet: was der Trupp noch zu tun hat und der Spieler noch nicht
     * trägt, wird ihm gegeben.
     */
    public static void kisteOeffnen(ServerLevel level, BlockPos pos, ServerPlayer sp) {
        Optional<Kiste> k = kisteAn(level, pos);
        // No chest record at this position leaves t null, and the player sees KISTE_NICHTS.
        Marschschmuck.Trupp t = k.map(x -> Marschschmuck.trupp(x.dorf())).orElse(null);
        if (t == null || t.offen.isEmpty()) {
            sp.sendOverlayMessage(Component.translatable(KISTE_NICHTS));
            return;
        }
        boolean gegeben = false;
        for (Art art : Art.values()) {
            if (t.offen.stream().noneMatch(art::passt)) continue; // nichts dieser Art zu tun
            // Gives only what is still needed and not already carried, so opening the chest again
            // hands out nothing twice.
            if (hat(sp, art)) continue;                            // das Stück ist schon dabei
            switch (art) {
                case KETTE -> {
                    Wertmarken.geben(sp, ausKiste(FestschmuckItems.WIMPELROLLE, 1));
                    Wertmarken.geben(sp, ausKiste(Items.SPRUCE_FENCE, MASTEN));
                }
                case FAHNE -> Wertmarken.geben(sp, ausKiste(FestschmuckBloecke.VEREINSFAHNE.asItem(), 2));
                // The maypole gets no mark because ausKiste treats every maypole as chest goods
                // anyway.
                case MAIE -> Wertmarken.geben(sp, new ItemStack(DorfInhalte.MAIE));
            }
            gegeben = true;
        }
        if (gegeben) {
            level.playSound(null, pos, SoundEvents.BARREL_OPEN, SoundSource.BLOCKS, 0.8f, 1.1f);
        }
        sp.sendOverlayMessage(Component.translatable(gegeben ? KISTE_GEGEBEN : KISTE_HAST_SCHON,
                t.offen.size()));
    }

    /** Trägt der Spieler schon Kistengut dieser Art? Zaunpfähle zählen nicht. */
    private static boolean hat(ServerPlayer sp, Art art) {
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            ItemStack s = sp.getInventory().getItem(i);
            // Fence posts are also KETTE, but they are left out. Leftover posts therefore do not
            // stop the chest from handing out a new pennant roll with fresh posts.
            if (art == Art.von(s) && ausKiste(s) && !s.is(Items.SPRUCE_FENCE)) return true;
        }
        return false;
    }

    // --- Die nächste Arbeit -----------------------------------------------------------------------

    /** Waagerechter Abstand zur Blockmitte. */
    private static double waagerecht(Vec3 a, BlockPos b) {
        // Ignores height. Example: a=(3, y, 4.5), b=(0, y, 0) gives a gap of 2.5 and 4, about
        // 4.72.
        return Math.hypot(a.x - (b.getX() + 0.5), a.z - (b.getZ() + 0.5));
    }

    /** Die Stelle, an der eine Arbeit gezeigt und geprüft wird. */
    static BlockPos stelle(Marschschmuck.Arbeit a) {
        // Other kinds of work fall back to their general position.
        return switch (a) {
            case Marschschmuck.Quer q -> q.mitte();
            case Marschschmuck.Fahne f -> f.tuer();
            case Marschschmuck.Maie m -> m.fuss();
            default -> a.ort();
        };
    }

    /** Einer der offenen Plätze, mit seinem Dorf daneben. */
    private record Treffer(BlockPos dorf, Marschschmuck.Arbeit arbeit) {}

    /**
     * Die nächste offene Arbeit der Art über alle Trupps, waagerecht innerhalb der
     * {@code toleranz} und höchstens 12 Blöcke darüber oder darunter.
     */
    private static Optional<Treffer> treffer(Vec3 p, Art art, double toleranz) {
        Treffer best = null;
        // Starting at the tolerance means only spots within it can match. Because of the strict
        // comparison, a later spot at an equal distance replaces the earlier one.
        double bestAbstand = toleranz;
        for (var e : Marschschmuck.trupps().entrySet()) {
            for (Marschschmuck.Arbeit a : e.getValue().offen) {
                BlockPos s = stelle(a);
                double ab = waagerecht(p, s);
                // The vertical limit of 12 is a fixed literal and is not tied to MASTEN.
                if (!art.passt(a) || ab > bestAbstand || Math.abs(p.y - s.getY()) > 12) continue;
                best = new Treffer(e.getKey(), a);
                bestAbstand = ab;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Das Dorf um {@code pos}, falls es gerade einen Schmucktrupp hat. */
    private static Optional<BlockPos> schmueckendesDorf(ServerLevel level, BlockPos pos) {
        return Schuetzendorf.lesen(level.getServer()).dorfUm(pos)
                .map(Dorf::zentrum)
                .filter(z -> Marschschmuck.trupp(z) != null);
    }

    // --- Gesetzter Schmuck -------------------------------------------------------------------------

    /**
     * Eine Kette wurde gespannt. Sie zählt an der nächsten offenen Kettenstelle; Kistengut
     * zählt auch sonst im schmückenden Dorf. Die Masten an beiden Haltern werden mitgemerkt.
     */
    public static boolean ketteGespannt(ServerLevel level, @Nullable ServerPlayer sp, KettenSpannEntity k, boolean ausKiste) {
        Optional<Treffer> t = treffer(k.position(), Art.KETTE, KETTE_TOLERANZ);
        Optional<BlockPos> dorf = t.map(Treffer::dorf)
                // Kistengut zählt auch ohne passende Stelle im schmückenden Dorf
                .or(() -> ausKiste ? schmueckendesDorf(level, k.blockPosition()) : Optional.empty());
        // Without a matching spot or a decorating village, nothing is recorded. The chain is also
        // not marked as decoration.
        if (dorf.isEmpty()) return false;

        k.alsSchmuck();
        Marschschmuck.Gesetzt g = new Marschschmuck.Gesetzt(0);
        g.ketten.add(k.blockPosition().immutable());
        masten(level, k.haltA(), g.masten);
        masten(level, k.haltB(), g.masten);
        return erledigt(level, sp, dorf.get(), t.map(Treffer::arbeit).orElse(null), g);
    }

    /** Die Zaunpfähle vom Halter abwärts, höchstens {@link #MASTEN}. */
    private static void masten(ServerLevel level, BlockPos halt, Set<BlockPos> masten) {
        BlockPos p = halt;
        // Stops at the first block that is not a spruce fence, or after 12 blocks going down.
        for (int i = 0; i < MASTEN && level.getBlockState(p).is(Blocks.SPRUCE_FENCE); i++, p = p.below()) {
            masten.add(p.immutable());
        }
    }

    /**
     * Eine Fahne wurde gesetzt; ihre Stelle wird zwei Blöcke darunter gesucht. Kistengut
     * zählt auch sonst im schmückenden Dorf.
     */
    public static boolean fahneGesetzt(ServerLevel level, ServerPlayer sp, BlockPos pos, boolean ausKiste) {
        // A flag sits two blocks above its spot, so the search starts from the centre of the block
        // two below.
        Optional<Treffer> t = treffer(Vec3.atCenterOf(pos.below(2)), Art.FAHNE, STELLE_TOLERANZ);
        Optional<BlockPos> dorf = t.map(Treffer::dorf)
                // Kistengut zählt auch ohne passende Stelle im schmückenden Dorf
                .or(() -> ausKiste ? schmueckendesDorf(level, pos) : Optional.empty());
        if (dorf.isEmpty()) return false;

        Marschschmuck.Gesetzt g = new Marschschmuck.Gesetzt(0);
        g.fahnen.add(pos.immutable());
        return erledigt(level, sp, dorf.get(), t.map(Treffer::arbeit).orElse(null), g);
    }

    /**
     * Stellt einen Maibaum quer zur Blickrichtung auf. Ohne Platz wird das gemeldet und
     * {@code false} zurückgegeben.
     */
    public static boolean maieAufstellen(ServerLevel level, ServerPlayer sp, BlockPos fuss, Direction blick) {
        Direction quer = blick.getClockWise();
        Set<BlockPos> neu = new LinkedHashSet<>();
        Marschschmuck.maieSetzen(level, fuss, new BlockPos(quer.getStepX(), 0, quer.getStepZ()), neu);
        // An empty set means maieSetzen placed nothing.
        if (neu.isEmpty()) {
            sp.sendOverlayMessage(Component.translatable(MAIE_KEIN_PLATZ));
            return false;
        }
        Optional<Treffer> t = treffer(Vec3.atBottomCenterOf(fuss), Art.MAIE, STELLE_TOLERANZ);
        Optional<BlockPos> dorf = t.map(Treffer::dorf)
                // Der Maibaum zählt im schmückenden Dorf auch ohne passende Stelle
                .or(() -> schmueckendesDorf(level, fuss));
        if (dorf.isPresent()) {
            Marschschmuck.Gesetzt g = new Marschschmuck.Gesetzt(0);
            g.maien.addAll(neu);
            erledigt(level, sp, dorf.get(), t.map(Treffer::arbeit).orElse(null), g);
        }
        // True whenever the maypole was set up, even if no village counted it.
        return true;
    }

    /**
     * Meldet den gesetzten Schmuck an den Trupp, zählt die Stelle und belohnt den Spieler.
     *
     * @param sp der Setzende; {@code null}, wenn kein Spieler gesetzt hat
     */
    private static boolean erledigt(ServerLevel level, @Nullable ServerPlayer sp, BlockPos dorf,
                                    Marschschmuck.@Nullable Arbeit arbeit, Marschschmuck.Gesetzt g) {
        Marschschmuck.Trupp t = Marschschmuck.trupp(dorf);
        // Long.MIN_VALUE stands in when the village has no troop, so the counter still gets an
        // appointment value.
        long termin = t == null ? Long.MIN_VALUE : t.termin;
        Marschschmuck.spielerErledigt(level, dorf, arbeit, g);

        // Without a player, the result only says whether an open spot was hit; nothing is counted
        // or paid.
        if (sp == null) return arbeit != null;

        // Free placement is still reported to the troop, but it is not counted for the player.
        if (arbeit == null) {
            sp.sendOverlayMessage(Component.translatable(FREI));
            return false;
        }
        // The counter is raised before booking, so the spot counts even if the club fund refuses.
        var z = sp.getAttachedOrCreate(ZAEHLER).plusEins(dorf, termin);
        sp.setAttached(ZAEHLER, z);

        // Read after spielerErledigt, so the shown number of open spots is taken after the report.
        int offen = t == null ? 0 : t.offen.size();
        // Zahlt die Vereinskasse nicht, wird die Stelle trotzdem gezählt
        if (Vereinskassen.buchen(level.getServer(), dorf, Buchungsart.SCHMUCKLOHN, LOHN)) {
            Wertmarken.gutschreiben(sp, LOHN);
            sp.sendSystemMessage(Component.translatable(STELLE, z.stellen(), offen).withStyle(ChatFormatting.GREEN));
        } else {
            sp.sendSystemMessage(Component.translatable(STELLE_OHNE_MARKE, z.stellen(), offen)
                    .withStyle(ChatFormatting.GREEN));
        }
        level.playSound(null, sp.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 0.8f, 1.0f);

        // With at least 5 spots, the medal is handed out again on every further spot from the
        // fifth on.
        if (z.stellen() >= ORDEN_AB) {
            Orden.verleihen(sp, OrdenArt.SCHMUECKER);
        }
        return true;
    }

    // --- Anzeige -------------------------------------------------------------------------------------

    /** Ist ein Spieler, der kein Zuschauer ist, im Dorf? */
    static boolean spielerImDorf(ServerLevel level, Dorf d) {
        for (ServerPlayer sp : level.players()) {
            if (sp.isSpectator()) continue;
            if (d.umfasst(sp.blockPosition(), 300)) return true;
        }
        return false;
    }

    private static @Nullable Art inDerHand(ServerPlayer sp) {
        for (InteractionHand h : InteractionHand.values()) {
            Art a = Art.von(sp.getItemInHand(h));
            if (a != null) return a;
        }
        return null;
    }

    /**
     * Festführer-Anzeige beim Schmücken: mit Schmuck in der Hand das Ziel zur nächsten
     * passenden offenen Stelle, sonst zur Kiste des Dorfes.
     */
    public static Optional<FestfuehrerAnzeige> anzeige(MinecraftServer server, ServerPlayer sp) {
        // Only the overworld has decorating villages here. The player must also be within 300 of
        // the village.
        if (sp.level().dimension() != Level.OVERWORLD) return Optional.empty();
        ServerLevel level = sp.level();
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfUm(sp.blockPosition())
                .filter(d -> d.umfasst(sp.blockPosition(), 300));
        Marschschmuck.Trupp t = dorf.map(d -> Marschschmuck.trupp(d.zentrum())).orElse(null);
        if (t == null || t.offen.isEmpty()) return Optional.empty();

        Art art = inDerHand(sp);
        // With decoration in hand, the target is the nearest spot of that kind, or empty if none
        // is left. Without it, the target is the village's chest.
        Optional<BlockPos> ziel = art != null ? naechste(t, art, sp.position())
                : kiste(level, dorf.get().zentrum()).map(Kiste::pos);
        return Optional.of(new FestfuehrerAnzeige(FestfuehrerAnzeige.Lage.SCHMUECKEN,
                FestPhase.AUFBAU, Optional.empty(), false,
                ziel.map(p -> new FestfuehrerAnzeige.Ziel(p.getX() + 0.5, p.getZ() + 0.5)),
                DorfFarben.von(dorf.get()).hauptfarbe(), false, Optional.empty(),
                Optional.of(new FestfuehrerAnzeige.Schmuck(t.erledigt(), t.gesamt, art != null))));
    }

    /** Die waagerecht nächste offene Stelle der gefragten Art. */
    private static Optional<BlockPos> naechste(Marschschmuck.Trupp t, Art art, Vec3 von) {
        return t.offen.stream().filter(art::passt).map(Schmuecken::stelle)
                .min(Comparator.comparingDouble(q -> waagerecht(von, q)));
    }

    // --- Gezeigte Stellen --------------------------------------------------------------------------

    private static void tick(MinecraftServer server) {
        // Runs only on ticks where the count modulo 10 is 3 (ticks 3, 13, 23, …), which spreads
        // this work away from other per-tick handlers.
        if (server.getTickCount() % TAKT != 3) return;
        ServerLevel level = server.overworld();

        // Die Kisten werden halb so oft gepflegt, wie Stellen gezeigt werden
        if (server.getTickCount() % (TAKT * 2) == 3) {
            for (Dorf d : Schuetzendorf.lesen(server).doerfer()) {
                if (level.isLoaded(d.zentrum())) kistenPflegen(level, d);
            }
        }

        // Jedem Spieler mit Schmuck in der Hand die nächste Stelle zeigen
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            BlockPos neu = null;
            BlockState teppich = null;

            // Players outside the overworld get no art, so any carpet still shown to them is
            // cleared by the code below.
            Art art = sp.level() == level ? inDerHand(sp) : null;
            if (art != null) {
                Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfUm(sp.blockPosition());
                Marschschmuck.Trupp t = dorf.map(d -> Marschschmuck.trupp(d.zentrum())).orElse(null);
                if (t != null) {
                    Optional<BlockPos> s = naechste(t, art, sp.position())
                            .filter(p -> waagerecht(sp.position(), p) <= ZEIGEN);
                    // Der Teppich liegt auf dem ersten freien Block über dem Boden
                    neu = s.map(p -> boden(level, p)).orElse(null);
                    teppich = Routenstab.farbig(
                            RoutenstabRegeln.naechsteFarbe(DorfFarben.von(dorf.get()).hauptfarbe()),
                            "_carpet");
                }
            }
            // Restores the real block at the old spot before the new carpet is sent. Otherwise a
            // player would keep seeing a fake carpet that the world does not have.
            BlockPos alt = GEZEIGT.get(sp.getUUID());
            if (alt != null && !alt.equals(neu)) {
                sp.connection.send(new ClientboundBlockUpdatePacket(sp.level(), alt));
                GEZEIGT.remove(sp.getUUID());
            }
            // If the target has not moved, no packet is sent at all, so a steady target costs
            // nothing per check.
            if (neu != null && !neu.equals(alt)) {
                sp.connection.send(new ClientboundBlockUpdatePacket(neu, teppich));
                GEZEIGT.put(sp.getUUID(), neu);
            }
        }
    }

    /**
     * Der erste Block über dem Boden an dieser Stelle — {@code null}, wo der Chunk fehlt
     * oder dort kein Luftblock ist.
     */
    private static @Nullable BlockPos boden(ServerLevel level, BlockPos p) {
        // Shifting by 4 gives chunk coordinates; for example, x=-17 is chunk -2. Checking hasChunk
        // avoids loading the chunk.
        if (!level.hasChunk(p.getX() >> 4, p.getZ() >> 4)) return null;
        // The heightmap gives the first position above the ground, not counting leaves.
        BlockPos pos = new BlockPos(p.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ()), p.getZ());
        return level.getBlockState(pos).isAir() ? pos : null;
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Schmuecken::tick);
        // Beim Abmelden das Gezeigte vergessen
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> GEZEIGT.remove(handler.player.getUUID()));
    }
}
