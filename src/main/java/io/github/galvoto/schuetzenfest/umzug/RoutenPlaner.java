/*
 * Only holds planning outcomes. An Ergebnis carries either a route, or an error with an optional
 * block position, and each factory fills exactly one of the two cases.
 */
package io.github.galvoto.schuetzenfest.umzug;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/** Ergebnis und Fehler der Routenplanung vom Start- zum Zielmarker. */
public final class RoutenPlaner {

    private RoutenPlaner() {}

    public enum Fehler {
        KEINE_ROUTE;

        public String sprachSchluessel() {
            return "umzug.schuetzenfest.fehler." + name().toLowerCase(Locale.ROOT);
        }
    }

    public record Ergebnis(Optional<Route> route, Optional<Fehler> fehler, Optional<BlockPos> fehlerOrt) {
        static Ergebnis ok(Route route) {
            return new Ergebnis(Optional.of(route), Optional.empty(), Optional.empty());
        }

        static Ergebnis fehler(Fehler f, BlockPos ort) {
            // ofNullable lets callers report an error without a location.
            return new Ergebnis(Optional.empty(), Optional.of(f), Optional.ofNullable(ort));
        }
    }
}
