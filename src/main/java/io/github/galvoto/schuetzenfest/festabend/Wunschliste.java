package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Was die Schützen sich für die nächsten Lieder wünschen.
 */
public final class Wunschliste {

    public static final int MAX = 5;

    /** Ein gewünschtes Lied, und wer es gewünscht hat. */
    public record Wunsch(int lied, UUID von, String name) {}

    public enum Ergebnis { OK, ERSETZT, UNGUELTIG, SCHON_GEWUENSCHT, LAEUFT_GERADE, VOLL }

    private final List<Wunsch> wuensche = new ArrayList<>();

    /**
     * Ein Wunsch. Hat dieser Schütze schon einen, wird der ersetzt statt daneben gelegt.
     *
     * <p>Ein Lied, das schon auf der Liste steht, wird nicht noch einmal aufgenommen.
     *
     * @param anzahl wie viele Lieder es gibt
     */
    public Ergebnis wuenschen(int lied, UUID von, String name, int laeuft, int anzahl) {
        if (lied < 0 || lied >= anzahl) {
            return Ergebnis.UNGUELTIG;
        }
        // Checked before ownership, so a shooter cannot even replace their own wish with the song
        // that is playing.
        if (lied == laeuft) {
            return Ergebnis.LAEUFT_GERADE;
        }
        Optional<Wunsch> eigener = von(von);
        if (eigener.isPresent() && eigener.get().lied() == lied) {
            return Ergebnis.SCHON_GEWUENSCHT;
        }
        // A song wished by anyone blocks another wish for it.
        for (Wunsch w : wuensche) {
            if (w.lied() == lied) {
                return Ergebnis.SCHON_GEWUENSCHT;
            }
        }
        // A replacement keeps its place in the queue and skips the MAX check, so wishes on a full
        // list can still be swapped.
        if (eigener.isPresent()) {
            wuensche.set(wuensche.indexOf(eigener.get()), new Wunsch(lied, von, name));
            return Ergebnis.ERSETZT;
        }
        if (wuensche.size() >= MAX) {
            return Ergebnis.VOLL;
        }
        wuensche.add(new Wunsch(lied, von, name));
        return Ergebnis.OK;
    }

    /** Zieht den eigenen Wunsch zurück — wenn es einen gibt. */
    public boolean zurueckziehen(UUID von) {
        // Removes every wish from this shooter, not only the first.
        return wuensche.removeIf(w -> w.von().equals(von));
    }

    public Optional<Wunsch> von(UUID von) {
        return wuensche.stream().filter(w -> w.von().equals(von)).findFirst();
    }

    /**
     * Der nächste Wunsch, der drankommt. Wünsche, die für die aktuelle Anzahl an Liedern
     * ungültig sind, werden dabei verworfen.
     */
    public Optional<Wunsch> naechster(int anzahl) {
        while (!wuensche.isEmpty()) {
            // First in, first out. Wishes that became invalid because the song count shrank are
            // dropped for good.
            Wunsch w = wuensche.remove(0);
            if (w.lied() >= 0 && w.lied() < anzahl) {
                return Optional.of(w);
            }
        }
        return Optional.empty();
    }

    public List<Wunsch> wuensche() {
        // A copy, so callers cannot change the list.
        return List.copyOf(wuensche);
    }

    public boolean leer() {
        return wuensche.isEmpty();
    }
}
