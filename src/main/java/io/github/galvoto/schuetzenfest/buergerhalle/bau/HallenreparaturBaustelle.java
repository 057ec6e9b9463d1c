package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.buergerhalle.SchiesskellerScheibeBlock;
import io.github.galvoto.schuetzenfest.festschmuck.StrebeBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Prüft die gespeicherte Halle stückweise und lässt fehlende Blöcke von Dorfbewohnern nachsetzen.
 */
public final class HallenreparaturBaustelle {

    /** Wie viele Halleneinträge pro Prüf-Aufruf abgearbeitet werden. */
    public static final int STUECK = 1024;
    /** Ab diesem Anteil passender Blöcke gilt die Halle als vorhanden und wird ausgebessert. */
    public static final double ANTEIL = 0.4;
    /** Wie nah der Helfer dem offenen Block sein muss, um ihn selbst zu setzen. */
    public static final double REICHWEITE = 4.0;
    /** Nach so vielen Ticks Warten setzt notfalls ein anderer Dorfbewohner in der Nähe den Block. */
    public static final int WARTEN_NOT = 40 * 3;
    /** Umkreis um einen offenen Block, in dem Dorfbewohner mit anpacken. */
    public static final double NAH = 16.0;
    /** Um so viel wird das Warten nach einem Notsetzen zurückgenommen. */
    public static final int NOT_PAUSE = 4;
    /** Gewichtung des Höhenunterschieds bei der Abstandsberechnung. */
    static final double HOEHE_GEWICHT = 3.0;
    /** Wie lange ein nachgebauter Block als frisch gilt und nicht erneut gesetzt wird. */
    public static final long ABKLINGZEIT = 24_000L;
    /** Nach so vielen Ticks vergeblichen Wartens gibt der Helfer den Block auf. */
    public static final int AUFGEBEN = 80 * 3;
    /** So lange bleibt ein aufgegebener Block zurückgestellt, bevor ein neuer Anlauf lohnt. */
    public static final long SPERRE = ABKLINGZEIT / 4;

    private final HallenLage lage;
    /** Den wievielten Eintrag im Plan die Prüfung als nächstes ansieht. */
    private int zeiger;
    /**
     * geprueft counts every non-excluded entry plus excluded entries whose block matches; passend
     * counts only the matching ones.
     */
    private int geprueft;
    private int passend;
    /** Bei der laufenden Prüfung gefundene reparierbare Stellen. */
    private final List<HallenPlan.Eintrag> gefunden = new ArrayList<>();
    /** Ausgenommene Stellen, an denen der Plan-Block wieder steht. */
    private final List<HallenPlan.Eintrag> wiederDa = new ArrayList<>();
    /**
     * This is set only when a full check finishes. It keeps the previous result while a new check
     * runs in chunks.
     */
    private boolean neueHalle;

    /** Offene Stellen, die ein Dorfbewohner noch setzen muss. */
    private final List<HallenPlan.Eintrag> offen = new ArrayList<>();

    /** Der Dorfbewohner, der gerade am Bau hilft (sonst leer). */
    private @Nullable Villager helfer;
    /** Wie lange der Helfer schon auf das Setzen des aktuellen Blocks hinarbeitet. */
    private int wartet;

    /** Dorfbewohner, die einen Block aufgegeben haben — andere sollen ran. */
    private final Set<UUID> gesperrt = new HashSet<>();
    /** Offene Stellen, die ein Anlauf erfolglos ließ — pos → Pause bis. */
    private final Map<Long, Long> zurueckgestellt = new HashMap<>();

    public HallenreparaturBaustelle(final HallenLage lage) {
        this.lage = lage;
    }

    /** Ist hier ein Block zu ergänzen? Luft, Feuer und Flüssigkeiten gelten als fehlend. */
    public static boolean fehlt(final BlockState s) {
        return s.isAir() || s.is(Blocks.FIRE) || s.is(Blocks.SOUL_FIRE) || s.getBlock() instanceof LiquidBlock;
    }

    /**
     * Würde der Block in Wasser weggespült? Gilt für Blöcke ohne Wassergeflutet-Zustand, die keine
     * Türen sind und keine Bewegung aufhalten.
     */
    public static boolean wirdWeggespuelt(final BlockState s) {
        return !s.hasProperty(BlockStateProperties.WATERLOGGED)
                && !(s.getBlock() instanceof DoorBlock)
                && !s.is(BlockTags.BLOCKS_MOTION);
    }

    public boolean neueHalle() {
        return neueHalle;
    }

    /** Wie viele offene Blöcke es noch gibt. */
    public int offen() {
        return offen.size();
    }

    /** Hilft der Dorfbewohner gerade am Bau? */
    public boolean hilft(final Villager v) {
        return helfer == v;
    }

    /**
     * Prüft das nächste Stück des Plans.
     *
     * @return ob die Prüfung damit abgeschlossen ist
     */
    public boolean pruefen(final ServerLevel level) {
        // The cursor survives between calls, so one check is spread over several calls. With 3000
        // targets it finishes on the third call.
        final List<HallenPlan.Eintrag> alle = ziele();
        final int bis = Math.min(alle.size(), zeiger + STUECK);
        while (zeiger < bis) {
            ansehen(level, alle.get(zeiger));
            zeiger++;
        }
        if (zeiger < alle.size()) {
            return false;
        }
        // An empty plan ends at once with nothing counted, so neueHalle becomes false.
        abschliessen(level);
        return true;
    }

    /** Prüft den ganzen Plan von vorn in einem Zug. */
    public void pruefenGanz(final ServerLevel level) {
        zuruecksetzen();
        // Each round advances by up to STUECK entries, so the loop always ends.
        while (!pruefen(level)) {
        }
    }

    /**
     * Lässt den Helfer zur nächsten offenen Stelle gehen und dort den Block setzen. Braucht er zu
     * lange, setzt notfalls ein anderer Dorfbewohner in der Nähe; gelingt auch das nicht, wird die
     * Stelle zurückgestellt.
     *
     * @return ob ein Block gesetzt wurde
     */
    public boolean arbeiten(final ServerLevel level) {
        // With no hall or no open spots, all locks and deferrals are dropped so the next round
        // starts fresh.
        if (!neueHalle || offen.isEmpty()) {
            freigeben();
            gesperrt.clear();
            zurueckgestellt.clear();
            return false;
        }
        final long jetzt = level.getGameTime();
        // Deferrals expire by game time. A spot deferred at tick 1000 is offered again from tick
        // 7000.
        zurueckgestellt.values().removeIf(bis -> bis <= jetzt);
        // Vom Helfer aus (sonst von der ersten offenen Stelle) die nächste setzbare Stelle wählen.
        final HallenPlan.Eintrag ziel = naechstes(level,
                helfer != null ? helfer.getEyePosition() : Vec3.atCenterOf(welt(offen.get(0))));
        if (ziel == null) {
            freigeben();
            return false; // keine setzbare Stelle
        }
        final BlockPos p = welt(ziel);

        // Locked villagers are taken only when nobody else qualifies, and then the lock list is
        // cleared.
        Villager neu = HallenreparaturHelfer.helfer(level, lage, helfer, p, v -> !gesperrt.contains(v.getUUID()));
        if (neu == null && !gesperrt.isEmpty()) {
            neu = HallenreparaturHelfer.helfer(level, lage, helfer, p, v -> true);
            if (neu != null) {
                gesperrt.clear(); // nur gesperrte Bewohner übrig — Sperre aufheben
            }
        }
        if (neu != helfer) {
            freigeben();
            helfer = neu; // ein anderer macht weiter — das Warten beginnt von vorn
        }
        if (helfer == null) {
            return false;
        }

        wartet++;
        // Ist der Helfer nah genug, setzt er selbst; wartet er zu lange, setzt notfalls der nächste
        // freie Dorfbewohner in der Nähe.
        final boolean da = helfer.getEyePosition().distanceToSqr(Vec3.atCenterOf(p)) <= REICHWEITE * REICHWEITE;
        // The emergency placer is chosen only by frei, not by the lock set. If no villager is
        // within 16 blocks, the helper gives up at 240 ticks.
        final Villager setzer = da ? helfer : wartet >= WARTEN_NOT
                ? HallenreparaturHelfer.naechster(level, p, NAH) : null;
        if (setzer == null) {
            if (wartet >= AUFGEBEN) {
                gesperrt.add(helfer.getUUID());
                // Only this spot is deferred; other open spots stay available to the next helper.
                zurueckgestellt.put(p.asLong(), jetzt + SPERRE);
                freigeben();
            } else {
                // The walk target is renewed on every call while waiting.
                helfer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(p, 0.6f, 2));
            }
            return false;
        }
        setzen(level, ziel, p, setzer);
        offen.remove(ziel);
        // After an emergency placement the counter drops from at least 120 by 4. While the helper
        // stays away, another villager places a block every 4 calls.
        wartet = da ? 0 : wartet - NOT_PAUSE;
        return true;
    }

    /** Der Dorfbewohner lässt den offenen Block fallen und macht sonst weiter wie bisher. */
    void freigeben() {
        if (helfer != null) {
            HallenreparaturHelfer.loslassen(helfer);
            helfer = null;
        }
        wartet = 0;
    }

    private void ansehen(final ServerLevel level, final HallenPlan.Eintrag e) {
        final BlockPos p = welt(e);
        // An excluded spot whose plan block stands again is collected in wiederDa, so its
        // exclusion can be removed at the end.
        final boolean ausgenommen = HallenreparaturAusnahmen.ausgenommen(level, p);
        final BlockState jetzt = level.getBlockState(p);
        if (jetzt.is(e.zustand().getBlock())) {
            geprueft++;
            passend++;
            // Streben nachführen: steht der Block in anderer Form als im Plan, die Planform setzen.
            final BlockState soll = lage.zustand(e.zustand());
            if (jetzt.getBlock() instanceof StrebeBlock && !ausgenommen && jetzt != soll) {
                // Flag 18 sends the change to clients without neighbour notifications or shape
                // updates.
                level.setBlock(p, soll, 18);
            }
            if (ausgenommen) {
                wiederDa.add(e);
            }
            return;
        }
        // Ausgenommene Stellen zählen nicht; fehlende werden als reparierbar vorgemerkt.
        if (!ausgenommen) {
            geprueft++;
            if (reparierbar(level, e)) {
                gefunden.add(e);
            }
        }
    }

    /** Wertet die abgeschlossene Prüfung aus und füllt die Liste offener Stellen. */
    private void abschliessen(final ServerLevel level) {
        // This trims expired rebuild records once per full check. frisch already ignores them by
        // age, so this only keeps the stored list short.
        HallenreparaturNachbau.aufraeumen(level);
        // Die Halle gilt als vorhanden, wenn genug geprüfte Blöcke dem Plan entsprechen.
        neueHalle = geprueft > 0 && passend >= ANTEIL * geprueft;
        offen.clear();
        // Each full check replaces the open spots rather than merging with them.
        if (neueHalle) {
            offen.addAll(gefunden);
        }
        // Ausnahmen, an denen der Plan-Block wieder steht, werden gestrichen.
        final List<BlockPos> streichen = new ArrayList<>();
        for (final HallenPlan.Eintrag e : wiederDa) {
            final BlockPos p = welt(e);
            // The block is checked again because it may have changed since the chunk that saw it.
            if (level.getBlockState(p).is(e.zustand().getBlock())) {
                streichen.add(p);
            }
        }
        HallenreparaturAusnahmen.streichen(level, streichen);
        // This resets only the counters; offen and neueHalle keep the result until the next check
        // ends.
        zuruecksetzen();
    }

    private void zuruecksetzen() {
        zeiger = 0;
        geprueft = 0;
        passend = 0;
        gefunden.clear();
        wiederDa.clear();
    }

    private boolean reparierbar(final ServerLevel level, final HallenPlan.Eintrag e) {
        if (haelfte(e) == DoubleBlockHalf.UPPER) {
            return false; // obere Türhälfte: mit der unteren gesetzt
        }
        final BlockPos p = welt(e);
        if (!fehlt(level.getBlockState(p)) || HallenreparaturAusnahmen.ausgenommen(level, p)) {
            return false;
        }
        // Erst kürzlich nachgebaut und wieder entfernt: nicht gleich erneut setzen.
        if (HallenreparaturNachbau.frisch(level, p)) {
            return false;
        }
        // A lower door half is repairable only when the space above is also missing and not
        // excluded, since both halves are placed together.
        if (haelfte(e) == DoubleBlockHalf.LOWER) {
            final BlockPos oben = p.above();
            return fehlt(level.getBlockState(oben)) && !HallenreparaturAusnahmen.ausgenommen(level, oben);
        }
        return true;
    }

    /** Die nächste setzbare offene Stelle; nicht mehr reparierbare werden dabei aus der Liste genommen. */
    private HallenPlan.@Nullable Eintrag naechstes(final ServerLevel level, final Vec3 von) {
        HallenPlan.Eintrag beste = null;
        double besterAbstand = Double.MAX_VALUE;
        for (final Iterator<HallenPlan.Eintrag> it = offen.iterator(); it.hasNext(); ) {
            final HallenPlan.Eintrag e = it.next();
            // Unrepairable spots are dropped for good; deferred ones stay in the list and are only
            // skipped.
            if (!reparierbar(level, e)) {
                it.remove();
                continue;
            }
            final BlockPos p = welt(e);
            // Nach einem erfolglosen Anlauf eine Weile in Ruhe lassen.
            if (zurueckgestellt.containsKey(p.asLong())) {
                continue;
            }
            // Höhenunterschiede zählen stärker als waagerechte Abstände.
            final double dx = p.getX() + 0.5 - von.x;
            // Example: a spot 2 blocks above gives dy = 6, which weighs like 6 blocks sideways.
            final double dy = (p.getY() + 0.5 - von.y) * HOEHE_GEWICHT;
            final double dz = p.getZ() + 0.5 - von.z;
            final double abstand = dx * dx + dy * dy + dz * dz;
            // setzbar is tested only for spots closer than the current best, which saves the
            // entity lookup for the rest.
            if (abstand < besterAbstand && setzbar(level, e, p)) {
                beste = e;
                besterAbstand = abstand;
            }
        }
        return beste;
    }

    /**
     * Lässt sich der Block hier setzen? Er muss halten, darf nicht weggespült werden, und es darf
     * niemand im Weg stehen.
     */
    private boolean setzbar(final ServerLevel level, final HallenPlan.Eintrag e, final BlockPos p) {
        final BlockState s = lage.zustand(e.zustand());
        if (!s.canSurvive(level, p)) {
            return false;
        }
        // In Flüssigkeit nur, wenn der Block dort nicht weggespült wird.
        if (!level.getFluidState(p).isEmpty() && wirdWeggespuelt(s)) {
            return false;
        }
        // Türen brauchen zwei Blöcke Höhe frei.
        final int hoehe = haelfte(e) == DoubleBlockHalf.LOWER ? 2 : 1;
        final AABB platz = new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + hoehe, p.getZ() + 1);
        // Any living entity, players included, inside the one- or two-block space prevents
        // placing.
        return level.getEntitiesOfClass(LivingEntity.class, platz).isEmpty();
    }

    /** Setzt den Block, als hätte ihn der Dorfbewohner gesetzt. */
    private void setzen(final ServerLevel level, final HallenPlan.Eintrag e, final BlockPos p, final Villager v) {
        final BlockState s = lage.zustand(e.zustand());
        final List<BlockPos> gesetzt = new ArrayList<>();
        // Flag 18 skips neighbour updates, so neighbours that connect are reshaped explicitly
        // below.
        level.setBlock(p, s, 18);
        gesetzt.add(p);
        // For a door only the lower position is recorded as rebuilt.
        HallenreparaturNachbau.merken(level, p);

        // Die obere Türhälfte wird mit der unteren gesetzt.
        if (haelfte(e) == DoubleBlockHalf.LOWER) {
            // The upper half copies the lower state with only HALF changed.
            level.setBlock(p.above(), s.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 18);
            gesetzt.add(p.above());
        }

        // Form der angrenzenden Blöcke nachziehen (z. B. Verbindungen von Gitternachbarn).
        final List<BlockPos> formen = new ArrayList<>();
        for (final BlockPos g : gesetzt) {
            if (Hallenbau.verbindet(level.getBlockState(g))) {
                formen.add(g);
            }
            for (final Direction d : Direction.values()) {
                final BlockPos n = g.relative(d);
                // The contains check keeps each position once, since a door's two halves share
                // neighbours.
                if (!formen.contains(n) && Hallenbau.verbindet(level.getBlockState(n))) {
                    formen.add(n);
                }
            }
        }
        Hallenbau.formenAktualisieren(level, formen);

        // Anschauen, Arm schwingen und Setzgeräusch.
        v.getLookControl().setLookAt(Vec3.atCenterOf(p));
        v.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        level.playSound(null, p, s.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 0.8f,
                0.9f + level.getRandom().nextFloat() * 0.2f);
    }

    private BlockPos welt(final HallenPlan.Eintrag e) {
        return lage.welt(e.x(), e.y(), e.r());
    }

    private static @Nullable DoubleBlockHalf haelfte(final HallenPlan.Eintrag e) {
        // This is null for blocks without a door half, so the door rules in reparierbar and
        // setzbar don't apply to them.
        return e.zustand().hasProperty(DoorBlock.HALF) ? e.zustand().getValue(DoorBlock.HALF) : null;
    }

    /** Die Planeinträge ohne Luft und Schießscheiben, einmal aufgebaut. */
    private static synchronized List<HallenPlan.Eintrag> ziele() {
        // The list is built once and kept for the life of the class. Its order fixes what zeiger
        // indexes.
        if (ziele == null) {
            ziele = Hallenbau.gespeichert().eintraege().stream()
                    .filter(e -> !e.zustand().isAir())
                    .filter(e -> !(e.zustand().getBlock() instanceof SchiesskellerScheibeBlock))
                    .toList();
        }
        return ziele;
    }

    private static @Nullable List<HallenPlan.Eintrag> ziele; // einmal aufgebaut
}
