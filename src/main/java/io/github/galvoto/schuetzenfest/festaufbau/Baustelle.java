package io.github.galvoto.schuetzenfest.festaufbau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Eine laufende oder gerade beendete Baustelle.
 * @param abbau Läuft ein Abbau statt eines Aufbaus?
 * @param plan  Stellplätze der Buden. Leer heißt: Standardplan bei Kirmes, sonst Notfallplan.
 * @param umbau Teilabbau der Stellplätze, die der nächste Plan nicht mehr hat; der Plan wird
 *              dann nicht vervollständigt.
 */
public record Baustelle(
    BlockPos zentrum,
    BlockPos ursprung,
    Direction vorwaerts,
    int stand,
    long ziel,
    boolean fertig,
    boolean sofort,
    boolean kirmes,
    boolean abbau,
    Optional<Festwiesenplan> plan,
    boolean umbau
) {

    /**
     * Missing optional fields take defaults. A missing ziel becomes Long.MIN_VALUE, which
     * festVorbei treats as having no date.
     */
    public static final Codec<Baustelle> CODEC = RecordCodecBuilder.create(i -> i.group(
        BlockPos.CODEC.fieldOf("zentrum").forGetter(Baustelle::zentrum),
        BlockPos.CODEC.fieldOf("ursprung").forGetter(Baustelle::ursprung),
        Direction.CODEC.fieldOf("vorwaerts").forGetter(Baustelle::vorwaerts),
        Codec.INT.optionalFieldOf("stand", 0).forGetter(Baustelle::stand),
        Codec.LONG.optionalFieldOf("ziel", Long.MIN_VALUE).forGetter(Baustelle::ziel),
        Codec.BOOL.optionalFieldOf("fertig", false).forGetter(Baustelle::fertig),
        Codec.BOOL.optionalFieldOf("sofort", false).forGetter(Baustelle::sofort),
        Codec.BOOL.optionalFieldOf("kirmes", false).forGetter(Baustelle::kirmes),
        Codec.BOOL.optionalFieldOf("abbau", false).forGetter(Baustelle::abbau),
        Festwiesenplan.CODEC.optionalFieldOf("plan").forGetter(Baustelle::plan),
        Codec.BOOL.optionalFieldOf("umbau", false).forGetter(Baustelle::umbau)
    ).apply(i, Baustelle::new));

    public Baustelle {
        // Positions are stored as immutable copies, so a caller's mutable position cannot shift
        // the Baustelle afterwards.
        zentrum = zentrum.immutable();
        ursprung = ursprung.immutable();
    }

    /** Ohne Umbau. */
    public Baustelle(BlockPos zentrum, BlockPos ursprung, Direction vorwaerts, int stand,
                     long ziel, boolean fertig, boolean sofort, boolean kirmes, boolean abbau,
                     Optional<Festwiesenplan> plan) {
        // The shorter constructors fill umbau = false, then an empty plan, then kirmes = false and
        // abbau = false.
        this(zentrum, ursprung, vorwaerts, stand, ziel, fertig, sofort, kirmes, abbau, plan, false);
    }

    /** Ohne Plan und Umbau. */
    public Baustelle(BlockPos zentrum, BlockPos ursprung, Direction vorwaerts, int stand,
                     long ziel, boolean fertig, boolean sofort, boolean kirmes, boolean abbau) {
        this(zentrum, ursprung, vorwaerts, stand, ziel, fertig, sofort, kirmes, abbau, Optional.empty());
    }

    /** Ohne Kirmes, Abbau, Plan und Umbau. */
    public Baustelle(BlockPos zentrum, BlockPos ursprung, Direction vorwaerts, int stand,
                     long ziel, boolean fertig, boolean sofort) {
        this(zentrum, ursprung, vorwaerts, stand, ziel, fertig, sofort, false, false);
    }

    public Baustelle mitStand(int neu) {
        return new Baustelle(zentrum, ursprung, vorwaerts, neu, ziel, fertig, sofort, kirmes, abbau, plan, umbau);
    }

    public Baustelle mitKirmes(boolean neu) {
        return new Baustelle(zentrum, ursprung, vorwaerts, stand, ziel, fertig, sofort, neu, abbau, plan, umbau);
    }

    public Baustelle mitPlan(Optional<Festwiesenplan> neu) {
        return new Baustelle(zentrum, ursprung, vorwaerts, stand, ziel, fertig, sofort, kirmes, abbau, neu, umbau);
    }

    /**
     * Was gebaut wird: der Plan, außer beim Umbau vervollständigt.
     */
    public Festwiesenplan layout() {
        Festwiesenplan p = plan.orElse(kirmes ? Festwiesenplan.STANDARD : Festwiesenplan.NOTFALL);
        // During an umbau the plan holds only the slots being removed, so completing it would add
        // slots that are meant to stay.
        return umbau ? p : p.vollstaendig();
    }

    /** Anzahl der Schritte für Auf- oder Abbau. */
    public int schritte() {
        return abbau ? Grundriss.abbauSchritte(layout(), umbau) : Grundriss.schritte(layout());
    }

    /**
     * Die Stellplätze dieses Plans, die der nächste nicht mehr hat. Leer bei Abbau, Umbau,
     * noch nicht begonnenem Bau oder wenn nichts wegfällt.
     */
    public Optional<Festwiesenplan> umzubauen(Baustelle naechster) {
        // && binds tighter than ||. A build counts as not begun only when it is both unfinished
        // and at stand 0.
        if (abbau || umbau || !fertig && stand == 0) {
            return Optional.empty();
        }
        // Slots count as kept when the next layout contains an equal slot.
        Set<Festwiesenplan.Stellplatz> bleibt = new HashSet<>(naechster.layout().plaetze());
        List<Festwiesenplan.Stellplatz> weg = layout().plaetze().stream()
            .filter(p -> !bleibt.contains(p))
            .toList();
        return weg.isEmpty() ? Optional.empty() : Optional.of(new Festwiesenplan(weg));
    }

    /** Startet den Umbau: die Stellplätze aus {@code weg} werden abgebaut. */
    public Baustelle umbauBeginnen(Festwiesenplan weg) {
        // The removal restarts at stand 0 with abbau and umbau both set and keeps sofort.
        return new Baustelle(zentrum, ursprung, vorwaerts, 0, ziel, false, sofort, kirmes, true,
            Optional.of(weg), true);
    }

    /** Startet den Abbau von vorn. */
    public Baustelle abbauBeginnen(boolean perBefehl) {
        // Plan and umbau are kept, so an umbau removal can be restarted with the same slots.
        return new Baustelle(zentrum, ursprung, vorwaerts, 0, ziel, false, perBefehl, kirmes, true, plan, umbau);
    }

    /** Ist der Abbau erledigt? */
    public boolean abgebaut() {
        return abbau && fertig;
    }

    /** Neuer Aufbau zum Termin {@code neuesZiel}. */
    public Baustelle neuerDurchgang(long neuesZiel, boolean perBefehl) {
        // The ten-argument constructor resets umbau to false, and abbau is false, so the plan is
        // rebuilt in full.
        return new Baustelle(zentrum, ursprung, vorwaerts, 0, neuesZiel, false, perBefehl, kirmes, false, plan);
    }

    public Baustelle fertiggestellt() {
        // sofort bleibt nur bei einem Umbau erhalten
        return new Baustelle(zentrum, ursprung, vorwaerts, stand, ziel, true, umbau && sofort, kirmes, abbau, plan, umbau);
    }
}
