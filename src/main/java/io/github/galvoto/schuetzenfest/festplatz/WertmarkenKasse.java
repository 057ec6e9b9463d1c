package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.ruf.RufGrund;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import net.minecraft.server.level.ServerPlayer;

/**
 * Die Abrechnung an den Ständen in Wertmarken. Reichen die Marken, werden sie abgebucht und
 * in der Vereinskasse ({@link Vereinskassen}) verbucht; reichen sie nicht, gibt es keine Ware.
 *
 * <p>Der Preis je Glas kommt aus der {@link FestplatzConfig} und wird nach dem Ruf angepasst.
 */
public final class WertmarkenKasse implements Kasse {
    public static final WertmarkenKasse INSTANZ = new WertmarkenKasse();
    private WertmarkenKasse() {}

    /** Preis in Wertmarken vor der Ruf-Anpassung; ein Meterbrett zählt elf Gläser. */
    public static int preis(Kasse.Posten posten, int menge, int jeGlas) {
        // A Meterbrett counts as eleven glasses, e.g. menge 2 → 22 glasses.
        int glaeser = posten == Kasse.Posten.METERBRETT ? menge * 11 : menge;
        // A negative price per glass clamps to 0. Example: 22 glasses × 3 = 66 marks.
        return Math.max(0, glaeser * jeGlas);
    }

    @Override
    public boolean bezahlen(ServerPlayer spieler, Kasse.Posten posten, int menge) {
        // Creative players return before any price is worked out, so nothing is booked and their
        // Ruf stays the same.
        if (spieler.hasInfiniteMaterials()) return true; // Kreativmodus zahlt nicht
        int preis = Ruf.preis(spieler, preis(posten, menge, FestplatzConfig.aktuell().wertmarkenJeGlas()));
        // If the debit fails, nothing is booked and the Ruf does not change.
        if (!Wertmarken.abbuchen(spieler, preis)) return false; // nicht genug Wertmarken
        // The amount booked is the Ruf-adjusted price that was actually debited.
        Vereinskassen.einnehmen(spieler, Buchungsart.AUSSCHANK, preis);
        Ruf.aendern(spieler, RufGrund.GETRAENK_GEKAUFT);
        return true;
    }
}
