package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.List;
import java.util.Optional;

/**
 * Befund einer Prüfung. Erkannt heißt: kein Pflichtmangel und ein Kasten
 * gefunden. Vollständig heißt: gar kein Mangel offen.
 */
public record PruefErgebnis(
        List<Mangel> maengel,
        Optional<Pos> kasten,
        Optional<Pos> mastfuss,
        Optional<Richtung> richtung
) {
    public PruefErgebnis {
        // Copy, so later changes to the passed list do not reach the result. List.copyOf throws on
        // a null list or a null element.
        maengel = List.copyOf(maengel);
    }

    /** Kein Pflichtmangel und ein Kasten gefunden — auch wenn noch Tipps offen sind. */
    public boolean erkannt() {
        // Both conditions are needed: a check that stopped before finding a box never counts as
        // recognised.
        return maengel.stream().noneMatch(m -> m.art().pflicht()) && kasten.isPresent();
    }

    /** Kein einziger Mangel offen. */
    public boolean vollstaendig() {
        return maengel.isEmpty();
    }

    /** Die offenen Mängel, die keine Pflicht sind. */
    public List<Mangel> tipps() {
        return maengel.stream().filter(m -> !m.art().pflicht()).toList();
    }

    public boolean hat(Mangel.Art art) {
        return maengel.stream().anyMatch(m -> m.art() == art);
    }
}
