package io.github.galvoto.schuetzenfest.client.anzeige.bausteine;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Ein Dialogfeld. Ein Feld kann aus mehreren Widgets bestehen (etwa ein Zahlfeld aus Minus,
 * Eingabe und Plus), die als gemeinsame Einheit verwaltet werden: verstecken, anschalten,
 * platzieren, lesen.
 */
public interface Feld {

    /** Standard-Breite eines Feldes. */
    int BREITE = 150;

    /** Standard-Hoehe eines Feldes. */
    int HOEHE = 20;

    /** Alle Bedienelemente des Feldes. */
    List<AbstractWidget> widgets();

    /** Der eingetragene Wert als Text, unveraendert. */
    String wert();

    /** Schaltet das Feld an oder aus. */
    void setzeAktiv(boolean aktiv);

    /** Setzt die Position der linken oberen Ecke; das Feld nutzt die volle Standard-Breite. */
    void setzePosition(int x, int y);

    /** Schaltet alle Bedienelemente des Feldes sichtbar oder unsichtbar. */
    default void setzeSichtbar(boolean sichtbar) {
        // Visibility goes to every widget of the field, so a field made of several widgets, like
        // ZahlFeld, always hides or shows as one unit.
        for (AbstractWidget w : widgets()) {
            w.visible = sichtbar;
        }
    }
}
