package io.github.galvoto.schuetzenfest.client.anzeige.bausteine;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Eine Zahleneingabe: Minus- und Plus-Taste umrahmen das Eingabefeld, der per Taste
 * gesetzte Wert bleibt im Bereich von Minimum und Maximum. Tastendruecke ohne lesbare Zahl
 * starten von Null aus (in den Bereich geklemmt).
 */
public final class ZahlFeld implements Feld {

    /** Breite der Stellknoepfe rechts und links neben dem Eingabefeld. */
    private static final int KNOPF = 20;
    /** Luft zwischen den Bereichen der Reihe. */
    private static final int ABSTAND = 2;

    private final Button minus;
    private final Button plus;
    private final EditBox box;
    private final long min;
    private final long max;
    private final int schritt;

    public ZahlFeld(Font font, Component beschriftung, String startwert, long min, long max, int schritt) {
        this.min = min;
        this.max = max;
        // The step is at least 1, so a zero or negative step cannot make the buttons do nothing or
        // work the wrong way round.
        this.schritt = Math.max(1, schritt);
        // This leaves room for both buttons and both gaps: 150 - 2*20 - 2*2 = 106 px.
        this.box = new EditBox(font, 0, 0, BREITE - 2 * KNOPF - 2 * ABSTAND, HOEHE, beschriftung);
        this.box.setMaxLength(24);
        this.box.setValue(startwert);
        this.minus = Button.builder(Component.literal("\u2212"), b -> aendern(-this.schritt))
                .size(KNOPF, HOEHE).build();
        this.plus = Button.builder(Component.literal("+"), b -> aendern(this.schritt))
                .size(KNOPF, HOEHE).build();
    }

    private void aendern(int um) {
        long jetzt;
        try {
            // Kommazahlen werden gerundet, Komma gilt wie Punkt.
            jetzt = Math.round(Double.parseDouble(box.getValue().trim().replace(',', '.')));
        } catch (NumberFormatException e) {
            // Nicht lesbar: von Null aus, in den Bereich geklemmt.
            jetzt = Math.max(min, Math.min(max, 0L));
        }
        // Only a button press clamps. Typed text is not checked here, and wert() returns it
        // unchanged. With min 0, max 10 and step 5, the text "9,6" rounds to 10, plus gives 15,
        // and the field shows 10.
        long summe;
        try {
            summe = Math.addExact(jetzt, um);
        } catch (ArithmeticException e) {
            summe = um > 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        long neu = Math.max(min, Math.min(max, summe));
        box.setValue(Long.toString(neu));
    }

    @Override
    public List<AbstractWidget> widgets() {
        return List.of(minus, box, plus);
    }

    @Override
    public String wert() {
        return box.getValue();
    }

    @Override
    public void setzeAktiv(boolean aktiv) {
        minus.active = aktiv;
        plus.active = aktiv;
        box.setEditable(aktiv);
        box.active = aktiv;
    }

    @Override
    public void setzePosition(int x, int y) {
        minus.setPosition(x, y);
        box.setPosition(x + KNOPF + ABSTAND, y);
        // The plus button is placed at x+130. The box covers x+22 to x+128, which leaves a 2 px
        // gap on each side.
        plus.setPosition(x + BREITE - KNOPF, y);
    }
}
