/*
 * Wraps one EditBox as a single-line dialog field of standard size, holding at most 256
 * characters; the box is both the only widget and the value source.
 */
package io.github.galvoto.schuetzenfest.client.anzeige.bausteine;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Ein einzeiliges Textfeld in Standard-Breite.
 */
public final class TextFeld implements Feld {

    /** Maximale Zeichenzahl. */
    public static final int MAX_LAENGE = 256;

    private final EditBox box;

    public TextFeld(Font font, Component beschriftung, String startwert) {
        this.box = new EditBox(font, 0, 0, BREITE, HOEHE, beschriftung);
        // The cap is set before the start value, so the start value is held to the same limit.
        this.box.setMaxLength(MAX_LAENGE);
        this.box.setValue(startwert);
    }

    @Override
    public List<AbstractWidget> widgets() {
        return List.of(box);
    }

    @Override
    public String wert() {
        return box.getValue();
    }

    @Override
    public void setzeAktiv(boolean aktiv) {
        // Editable governs typing, active whether the widget reacts at all; both must change
        // together.
        box.setEditable(aktiv);
        box.active = aktiv;
    }

    @Override
    public void setzePosition(int x, int y) {
        // Only the corner moves; the size stays BREITE by HOEHE from the constructor.
        box.setPosition(x, y);
    }
}
