package io.github.galvoto.schuetzenfest.client.anzeige.bausteine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Ein Kippschalter fuer Ja/Nein-Einstellungen: ein Knopf, der zwischen eingeschaltet und
 * ausgeschaltet wechselt und dabei seinen gruen oder rot eingefaerbten Zustand zeigt.
 */
public final class Schalter implements Feld {

    private final Button knopf;
    private boolean an;

    public Schalter(boolean an) {
        this.an = an;
        // The label is built from the start value, so it is right before the first click. Each
        // press goes through umschalten, which flips the state and then relabels.
        this.knopf = Button.builder(text(an), b -> umschalten())
                .size(150, 20).build();
    }

    /** Beschriftung je nach Zustand, mit den Vanilla-Keys fuer An und Aus. */
    private static Component text(boolean an) {
        return an ? Component.translatable("options.on").withStyle(ChatFormatting.GREEN)
                  : Component.translatable("options.off").withStyle(ChatFormatting.RED);
    }

    private void umschalten() {
        an = !an;
        knopf.setMessage(text(an));
    }

    /** Der aktuelle Zustand. */
    public boolean istAn() {
        return an;
    }

    @Override
    public List<AbstractWidget> widgets() {
        return List.of(knopf);
    }

    @Override
    public String wert() {
        // Gives "true" or "false", which Boolean.parseBoolean reads back.
        return Boolean.toString(an);
    }

    @Override
    public void setzeAktiv(boolean aktiv) {
        knopf.active = aktiv;
    }

    @Override
    public void setzePosition(int x, int y) {
        knopf.setPosition(x, y);
    }
}
