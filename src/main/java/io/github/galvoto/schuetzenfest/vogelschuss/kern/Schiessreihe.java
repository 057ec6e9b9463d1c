package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Wer ist dran — die Reihenfolge der Schützen beim Vogelschuss. Nur die
 * Reihenfolge; Schaden und Treffer bleiben Sache von Server und Gewehr.
 *
 * <ul>
 *   <li>Je Aufruf hat ein Schütze eine feste Zahl Schüsse und Ticks, dann
 *       geht der Ruf weiter.</li>
 *   <li>Eine leere Reihe ruft niemanden; dann darf jeder schießen.</li>
 *   <li><b>Abmelden</b> des Aufgerufenen gibt den Ruf sofort weiter.</li>
 * </ul>
 */
public final class Schiessreihe {

    /** Der aktuelle Abschnitt des Schießens. */
    public enum Abschnitt {
        /** Preisschießen: alle Teilnehmer werden aufgerufen. */
        PREISSCHIESSEN,
        /** Königsschuss: nur Bewerber werden aufgerufen. */
        KOENIGSSCHUSS
    }

    /** Was die Anmeldung gebracht hat. */
    public enum Anmeldung {
        /** Neu dabei. */
        NEU,
        /** War schon Teilnehmer. */
        SCHON_DA,
        /** Bewerbung nicht mehr möglich; als Teilnehmer trotzdem eingetragen. */
        BEWERBUNG_GESCHLOSSEN,
        RUF_ZU_GERING
    }

    private final int schuesseJeAufruf;
    private final int zeitTicks;

    /** Die Teilnehmer in Reihenfolge der Anmeldung. */
    private final List<UUID> teilnehmer = new ArrayList<>();
    /** Die Bewerber unter den Teilnehmern. */
    private final Set<UUID> bewerber = new LinkedHashSet<>();
    private Abschnitt abschnitt = Abschnitt.PREISSCHIESSEN;
    /** Ob noch Bewerbungen angenommen werden; wird im Königsschuss geschlossen. */
    private boolean bewerbungOffen = true;
    /** Wer gerufen wird — {@code null} = niemand. */
    private UUID aufgerufen;
    /** Ticks, bis der Ruf weiterzieht. */
    private int restTicks;
    /** Schüsse, die {@link #aufgerufen} noch bleiben. */
    private int restSchuesse;

    public Schiessreihe(int schuesseJeAufruf, int zeitTicks) {
        // Both must be at least 1. aus clamps the saved values into [1, limit], and Math.clamp
        // throws if min exceeds max.
        if (schuesseJeAufruf < 1 || zeitTicks < 1) {
            throw new IllegalArgumentException("Mindestens ein Schuss und ein Tick je Aufruf");
        }
        this.schuesseJeAufruf = schuesseJeAufruf;
        this.zeitTicks = zeitTicks;
    }

    /** Der speicherbare Zustand der Reihe; Mengen als Listen. */
    public record Zustand(
            List<UUID> teilnehmer, List<UUID> bewerber, Abschnitt abschnitt, boolean bewerbungOffen,
            Optional<UUID> aufgerufen, int restTicks, int restSchuesse
    ) {
    }

    public Zustand zustand() {
        return new Zustand(List.copyOf(teilnehmer), List.copyOf(bewerber), abschnitt, bewerbungOffen,
                Optional.ofNullable(aufgerufen), restTicks, restSchuesse);
    }

    /**
     * Reihe aus gespeichertem Zustand. Der Ruf kommt nur mit, wenn der
     * Aufgerufene noch Teilnehmer ist; die Restwerte werden auf gültige
     * Bereiche begrenzt.
     */
    public static Schiessreihe aus(int schuesseJeAufruf, int zeitTicks, Zustand zustand) {
        Schiessreihe reihe = new Schiessreihe(schuesseJeAufruf, zeitTicks);
        for (UUID uuid : zustand.teilnehmer()) {
            // Duplicates are dropped, and the first occurrence keeps its place in the order.
            if (!reihe.teilnehmer.contains(uuid)) {
                reihe.teilnehmer.add(uuid);
            }
        }
        for (UUID uuid : zustand.bewerber()) {
            if (reihe.teilnehmer.contains(uuid)) { // Bewerber müssen Teilnehmer sein
                reihe.bewerber.add(uuid);
            }
        }
        reihe.abschnitt = zustand.abschnitt();
        reihe.bewerbungOffen = zustand.bewerbungOffen();
        // If the saved caller is no longer a participant, nobody is called. The next tick then
        // passes the call on.
        reihe.aufgerufen = zustand.aufgerufen().filter(reihe.teilnehmer::contains).orElse(null);
        // Example with zeitTicks 200: a saved 0 becomes 1 and 500 becomes 200. Shots are clamped
        // the same way.
        reihe.restTicks = Math.clamp(zustand.restTicks(), 1, zeitTicks);
        reihe.restSchuesse = Math.clamp(zustand.restSchuesse(), 1, schuesseJeAufruf);
        return reihe;
    }

    /**
     * Anmelden als Teilnehmer, auf Wunsch auch als Bewerber. Ist die
     * Bewerbung geschlossen, bleibt der Spieler trotzdem Teilnehmer.
     */
    public Anmeldung anmelden(UUID spieler, boolean alsBewerber) {
        // A player appears at most once in teilnehmer.
        boolean neu = !teilnehmer.contains(spieler);
        if (neu) {
            teilnehmer.add(spieler);
        }
        if (alsBewerber && !bewerber.contains(spieler)) {
            // This uses the method, not the field, so without any applicant, applying is still
            // possible during KOENIGSSCHUSS.
            if (!bewerbungOffen()) {
                // The player was already added above, so a new player is a participant even though
                // the result is not NEU.
                return Anmeldung.BEWERBUNG_GESCHLOSSEN;
            }
            bewerber.add(spieler);
        }
        return neu ? Anmeldung.NEU : Anmeldung.SCHON_DA;
    }

    /** Abmelden — war der Spieler aufgerufen, springt der Ruf weiter. */
    public boolean abmelden(UUID spieler, Predicate<UUID> online) {
        // The removal happens before weiter, so the walk is made to start at the place the caller
        // held, through the participant just before it.
        int index = teilnehmer.indexOf(spieler);
        boolean warDa = teilnehmer.remove(spieler);
        bewerber.remove(spieler);
        if (spieler.equals(aufgerufen)) {
            aufgerufen = index > 0 ? teilnehmer.get(index - 1) : null;
            weiter(online);
        }
        return warDa;
    }

    public boolean istLeer() {
        return teilnehmer.isEmpty();
    }

    public boolean bewerbungOffen() {
        // Ohne Bewerber bleibt die Bewerbung immer offen.
        return bewerbungOffen || bewerber.isEmpty();
    }

    public Abschnitt abschnitt() {
        return abschnitt;
    }

    /**
     * Wechselt den Abschnitt. Im Königsschuss schließt die Bewerbung, und ein
     * Aufgerufener, der kein Bewerber ist, verliert den Ruf.
     */
    public boolean setzeAbschnitt(Abschnitt neu, Predicate<UUID> online) {
        // Setting the same section again changes nothing and returns false.
        if (neu == abschnitt) {
            return false;
        }
        abschnitt = neu;
        if (neu == Abschnitt.KOENIGSSCHUSS) {
            bewerbungOffen = false;
            // With no applicants at all, weiter finds no candidate and the call goes to nobody.
            if (aufgerufen != null && !bewerber.contains(aufgerufen)) {
                weiter(online);
            }
        }
        return true;
    }

    /** Darf dieser Spieler jetzt schießen? Leere Reihe = jeder. */
    public boolean darfSchiessen(UUID spieler) {
        if (istLeer()) {
            return true;
        }
        return spieler.equals(aufgerufen);
    }

    /** Darf dieser Spieler auf den Rumpf schießen? Nur Bewerber — bei leerer Reihe jeder. */
    public boolean darfRumpf(UUID spieler) {
        return istLeer() || bewerber.contains(spieler);
    }

    /** Ein Schuss ist gefallen. Liefert, ob der Ruf dadurch weitergegangen ist. */
    public boolean geschossen(UUID spieler, Predicate<UUID> online) {
        // Shots from anyone but the caller do not count.
        if (istLeer() || !spieler.equals(aufgerufen)) {
            return false;
        }
        // Example with 3 shots per call: the third shot brings this to 0 and passes the call on.
        restSchuesse--;
        if (restSchuesse <= 0) {
            weiter(online);
            return true;
        }
        return false;
    }

    /** Tickt die Reihe. Liefert, ob gerade der Ruf umgesprungen ist. */
    public boolean tick(Predicate<UUID> online) {
        if (istLeer()) {
            // An empty row clears the call. The result is true only on the first tick after it
            // empties.
            boolean warAufgerufen = aufgerufen != null;
            aufgerufen = null;
            return warAufgerufen;
        }
        // A missing, offline or no longer eligible caller is replaced at once, without using up a
        // tick.
        if (aufgerufen == null || !online.test(aufgerufen) || !kandidaten().contains(aufgerufen)) {
            var vorher = aufgerufen;
            weiter(online);
            // Stays false while nobody eligible is online, because the call remains null.
            return !Objects.equals(vorher, aufgerufen);
        }
        restTicks--;
        if (restTicks <= 0) {
            weiter(online);
            return true;
        }
        return false;
    }

    /** Gibt den Ruf an den nächsten Kandidaten ab, der online ist. */
    public void weiter(Predicate<UUID> online) {
        var folge = reihenfolgeAb(online);
        // If the current caller is the only eligible player online, the walk wraps round to them
        // and they are called again with fresh counters.
        aufgerufen = folge.isEmpty() ? null : folge.getFirst();
        // Counters are reset even when nobody is called; restTicks() then reports 0.
        restTicks = zeitTicks;
        restSchuesse = schuesseJeAufruf;
    }

    private List<UUID> reihenfolgeAb(Predicate<UUID> online) {
        var kandidaten = kandidaten();
        if (kandidaten.isEmpty()) {
            return List.of();
        }
        // The walk starts right after the caller. indexOf gives −1 for a caller who left, so it
        // starts at 0.
        int start = aufgerufen == null ? 0 : teilnehmer.indexOf(aufgerufen) + 1;
        var folge = new ArrayList<UUID>();
        int n = teilnehmer.size();
        for (int i = 0; i < n; i++) {
            // floorMod wraps the index. Example: n = 4, start = 3 visits 3, 0, 1, 2.
            var kandidat = teilnehmer.get(Math.floorMod(start + i, n));
            if (kandidaten.contains(kandidat) && online.test(kandidat)) {
                folge.add(kandidat);
            }
        }
        return folge;
    }

    /** Wer überhaupt aufgerufen werden kann — im Königsschuss nur Bewerber. */
    private List<UUID> kandidaten() {
        // The filter keeps the order of sign-up, not the order of application.
        return abschnitt == Abschnitt.KOENIGSSCHUSS
                ? teilnehmer.stream().filter(bewerber::contains).toList()
                : teilnehmer;
    }

    public Optional<UUID> aufgerufen() {
        return Optional.ofNullable(aufgerufen);
    }

    /**
     * Wer nach dem Aufgerufenen an der Reihe wäre. Ohne Seiteneffekt; den Ruf
     * weitergeben darf nur {@code weiter()}.
     */
    public List<UUID> danach(Predicate<UUID> online) {
        // If the caller is still an online candidate, they come last in the walk and are removed
        // below.
        var folge = new ArrayList<>(reihenfolgeAb(online));
        if (aufgerufen != null) {
            folge.remove(aufgerufen);
        }
        return List.copyOf(folge);
    }

    public int restTicks() {
        // Reports 0 while nobody is called, rather than the leftover counter.
        return aufgerufen == null ? 0 : restTicks;
    }

    /** Nur lesen — geändert wird die Reihenfolge nur über {@link #anmelden} und {@link #abmelden}. */
    public List<UUID> teilnehmer() {
        // A read-only view, so later sign-ups and removals show through.
        return Collections.unmodifiableList(teilnehmer);
    }

    /** Die Bewerber, nur lesend. */
    public Set<UUID> bewerber() {
        return Collections.unmodifiableSet(bewerber);
    }
}
