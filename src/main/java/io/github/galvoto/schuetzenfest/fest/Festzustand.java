package io.github.galvoto.schuetzenfest.fest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * Der komplette Fest-Zustand: ob ein Fest läuft, in welchem Schritt des
 * {@link Festplan}s es ist und die laufende Nummer des Festes.
 *
 * <p>Die Position ist ein Plan-Index, keine Tag-/Phasen-Zahl.</p>
 */
public record Festzustand(Status status, int schritt, int festNummer) {
    /** Startzustand des Servers. */
    public static final Festzustand ANFANG = new Festzustand(Status.INAKTIV, 0, 0);

    /**
     * Der Schritt wird aus dem Feld „schritt" gelesen. Fehlt es, wird er aus
     * dem früheren Feld „phase" abgeleitet.
     */
    public static final Codec<Festzustand> CODEC = RecordCodecBuilder.create(
            zustand -> zustand.group(
                    Status.CODEC.fieldOf("status").forGetter(Festzustand::status),
                    Codec.INT.optionalFieldOf("schritt").forGetter(z -> Optional.of(z.schritt())),
                    Codec.STRING.optionalFieldOf("phase").forGetter(z -> Optional.empty()),
                    Codec.INT.fieldOf("fest_nummer").forGetter(Festzustand::festNummer)
            ).apply(zustand, (status, schritte, altePhase, festNummer) -> new Festzustand(status,
                    schritte.orElseGet(() -> altePhase.map(Festzustand::schrittAusAlterPhase).orElse(0)),
                    festNummer))
    );

    /** Erster Plan-Schritt, an dem die Phase mit dieser ID liegt; unbekannte IDs {@code 0}. */
    static int schrittAusAlterPhase(String id) {
        // The old id "vogelschuss" is treated as PREISSCHIESSEN.
        String neu = id.equals("vogelschuss") ? FestPhase.PREISSCHIESSEN.id() : id;
        // Example: "umzug" gives 3, its first occurrence. Math.max keeps -1 (phase not in the
        // plan) at 0.
        return FestPhase.vonId(neu).map(p -> Math.max(0, Festplan.finde(p, 0))).orElse(0);
    }

    public Festzustand {
        // Saved indices outside the plan are clamped, e.g. 40 becomes 17.
        schritt = Math.max(0, Math.min(schritt, Festplan.SCHRITTE.size() - 1));
    }

    public boolean aktiv() {
        // PAUSIERT also counts as active.
        return status != Status.INAKTIV;
    }

    /** Aktuelle Fest-Phase. */
    public FestPhase phase() {
        return Festplan.schritt(schritt).phase();
    }

    /** Tag des aktuellen Schritts. */
    public int tag() {
        return Festplan.schritt(schritt).tag();
    }

    /** Startet das Fest mit dem ersten Schritt; {@code empty}, wenn schon eines läuft. */
    public Optional<Festzustand> starten() {
        // Every new fest gets the next number, so its steps can be told apart from those of the
        // previous fest.
        return aktiv() ? Optional.empty() : Optional.of(new Festzustand(Status.LAEUFT, 0, festNummer + 1));
    }

    /** Startet das Fest mit dem ersten Auftreten von {@code phase}; {@code empty}, wenn
     * etwas läuft oder die Phase nicht vorkommt. */
    public Optional<Festzustand> starten(FestPhase phase) {
        int i = Festplan.finde(phase, 0);
        return aktiv() || i < 0
                ? Optional.empty()
                : Optional.of(new Festzustand(Status.LAEUFT, i, festNummer + 1));
    }

    /** Einen Schritt weiter. Hinter dem letzten Schritt endet das Fest. */
    public Optional<Festzustand> weiter() {
        if (!aktiv()) return Optional.empty();
        // Also resumes a paused fest at the next step.
        return Optional.of(schritt + 1 < Festplan.SCHRITTE.size()
                ? new Festzustand(Status.LAEUFT, schritt + 1, festNummer)
                // Festende – der letzte Schritt bleibt als Stand erhalten.
                : new Festzustand(Status.INAKTIV, schritt, festNummer));
    }

    /** Nächstes Vorkommen der Phase nach dem aktuellen Schritt (mit Umbruch). */
    public Optional<Festzustand> springen(FestPhase ziel) {
        if (!aktiv()) return starten(ziel);
        // Starts at schritt + 1, so jumping to the current phase moves to its next occurrence. If
        // it occurs only here, the wrap returns the current index.
        int i = Festplan.finde(ziel, schritt + 1);
        return i < 0 ? Optional.empty() : springenZu(i);
    }

    /** Erster Schritt des angegebenen Tages. Läuft noch kein Fest, startet
     * ein neues an diesem Tag. */
    public Optional<Festzustand> springenZuTag(int tag) {
        int i = Festplan.tagesbeginn(tag);
        if (i < 0) return Optional.empty();
        if (!aktiv()) {
            return Optional.of(new Festzustand(Status.LAEUFT, i, festNummer + 1));
        }
        return springenZu(i);
    }

    private Optional<Festzustand> springenZu(int i) {
        // The same index while paused is not empty: it resumes the fest.
        if (i == schritt && status == Status.LAEUFT) return Optional.empty();
        return Optional.of(new Festzustand(Status.LAEUFT, i, festNummer));
    }

    public Optional<Festzustand> pausieren() {
        return status == Status.LAEUFT ? Optional.of(new Festzustand(Status.PAUSIERT, schritt, festNummer)) : Optional.empty();
    }

    public Optional<Festzustand> fortsetzen() {
        return status == Status.PAUSIERT ? Optional.of(new Festzustand(Status.LAEUFT, schritt, festNummer)) : Optional.empty();
    }

    public Optional<Festzustand> beenden() {
        return aktiv() ? Optional.of(new Festzustand(Status.INAKTIV, schritt, festNummer)) : Optional.empty();
    }

    /** Läuft jetzt genau diese Phase? */
    public boolean laeuft(FestPhase p) {
        // False while paused.
        return status == Status.LAEUFT && phase() == p;
    }

    /** Aktive Zustände, die denselben Schritt eines Festes bezeichnen. */
    public boolean gleicherSchritt(Festzustand anderer) {
        return aktiv() && anderer.aktiv() && schritt == anderer.schritt && festNummer == anderer.festNummer;
    }

    /** Ablaufzustand eines Fests. */
    public enum Status implements StringRepresentable {
        /** Kein Fest. */
        INAKTIV,
        /** Fest läuft in der aktuellen Phase. */
        LAEUFT,
        /** Fest ist unterbrochen; die Phase bleibt erhalten. */
        PAUSIERT;

        /**
         * Stored as the lowercase name; renaming a constant changes saved data and language keys.
         */
        public static final Codec<Status> CODEC = StringRepresentable.fromEnum(Status::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Übersetzungsschlüssel des Anzeigenamens. */
        public String sprachSchluessel() {
            return "fest.schuetzenfest.status." + getSerializedName();
        }
    }
}
