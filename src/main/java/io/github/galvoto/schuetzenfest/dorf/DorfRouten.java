/*
 * Builds Umzug routes from the street networks of the villages. register sets up Strassennetze and
 * installs ausStrassennetz as the Umzug's automatic route source.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Automatische Umzugsrouten aus dem Strassennetz der Doerfer.
 */
public final class DorfRouten {

    private DorfRouten() {
    }

    public static Optional<Route> automatisch(ServerLevel level, Dorf dorf) {
        return Strassennetze.route(level, dorf);
    }

    /**
     * Gives a route only in the overworld, and only for the ausrichter village.
     */
    static Optional<Route> ausStrassennetz(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) return Optional.empty();
        return Schuetzendorf.lesen(level.getServer()).ausrichterDorf()
                .flatMap(d -> Strassennetze.route(level, d));
    }

    public static void register() {
        Strassennetze.register();
        Umzug.setzeAutomatischeRoute(DorfRouten::ausStrassennetz);
    }
}
