package io.github.galvoto.schuetzenfest.festbesuch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.random.RandomGenerator;

import net.minecraft.core.BlockPos;

/**
 * Wer reist aus einem Dorf zu welchem?
 *
 * <p>Der reine Kern des Festbesuchs: Nachbardörfer hinein, Abordnungen heraus.
 */
public final class Besuchsplan {

    private Besuchsplan() {
    }

    /**
     * Ein Nachbardorf, vom heimischen aus gemessen.
     *
     * @param zentrum das Zentrum des Nachbardorfs
     * @param name    der Name des Nachbardorfs
     * @param abstand Weite zum heimischen Dorf in Blöcken
     */
        public record Nachbar(BlockPos zentrum, String name, double abstand) {
    }

    /**
     * Eine geplante Abordnung: Nachbardorf und Kopfzahl.
     *
     * @param dorf   das Nachbardorf
     * @param anzahl Kopfzahl {@code [1,gaesteJeDorf]}
     */
    public record Abordnung(Nachbar dorf, int anzahl) {
    }

    /**
     * Wahrscheinlichkeit einer Abordnung aus einem Nachbardorf in diesem Abstand.
     *
     * <p>Nah reisen ist wahrscheinlicher als weit: der Abstand senkt den
     * Neigungswert um bis zu die Hälfte, sodass der weiteste Rand des
     * Besuchsbereichs immer noch eine Chance hat, aber nie die volle.
     *
     * @return {@code [0,1]}; außerhalb der Reichweite ist es 0
     */
    public static double lust(BesuchConfig.Einstellungen e, double abstand) {
        if (abstand > e.reichweite()) {
            return 0;
        }
        // abstand / reichweite is at most 1 after the check above. The clamp still keeps a
        // negative abstand at 0. Example with lustProzent 75 and reichweite 1024: abstand 0 gives
        // 0.75, 512 gives 0.5625, 1024 gives 0.375, and 1025 gives 0.
        double anteil = Math.clamp(abstand / e.reichweite(), 0, 1);
        return (e.lustProzent() / 100.0) * (1 - 0.5 * anteil);
    }

    /**
     * Plant die Abordnungen: je Nachbardorf eine oder keine, nah vor fern.
     * Ist der Besuch aus oder eine Gästegrenze 0, bleibt der Plan leer.
     */
    public static List<Abordnung> planen(List<Nachbar> nachbarn, BesuchConfig.Einstellungen e,
            RandomGenerator zufall) {
        List<Abordnung> plan = new ArrayList<>();
        // This guard also keeps nextInt below from getting a bound of 0. gaesteHoechstens is only
        // tested for zero here.
        if (!e.aktiv() || e.gaesteJeDorf() == 0 || e.gaesteHoechstens() == 0) {
            return plan;
        }
        // Nah vor fern.
        List<Nachbar> sortiert = new ArrayList<>(nachbarn);
        // The sort runs on a copy, so the caller's list is left untouched. Neighbours at equal
        // distance keep their input order.
        sortiert.sort(Comparator.comparingDouble(Nachbar::abstand));
        for (Nachbar n : sortiert) {
            double chance = lust(e, n.abstand());
            // Out-of-range neighbours draw no random number, so a seeded generator is consumed
            // only for reachable ones.
            if (chance > 0 && zufall.nextDouble() < chance) {
                // nextInt(gaesteJeDorf) yields 0 to gaesteJeDorf-1, so the head count is 1 to
                // gaesteJeDorf.
                plan.add(new Abordnung(n, 1 + zufall.nextInt(e.gaesteJeDorf())));
            }
        }
        return plan;
    }
}
