package io.github.galvoto.schuetzenfest.client.bedienung;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.bedienung.Bierdeckel;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Der Bierdeckel unten rechts: ein Kreis mit Rand, die Glaeser darin als Striche, ab mehr
 * als 30 als Zahl, der Betrag darunter.
 */
public final class DeckelHud {

    /** Radius des Deckels. */
    static final int R = 22;
    /** Bis zu so vielen Glaesern werden Striche gezeichnet, darueber eine Zahl. */
    static final int MAX_STRICHE = 30;

    private static final int RAND = 0xFFB0302A;
    private static final int PAPPE = 0xFFEFE3C8;
    private static final int STIFT = 0xFF203060;    // Strich wie Zahl

    private DeckelHud() {
    }

    public static void register() {
        // Placed before the chat layer, so chat is drawn over the tab.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Schuetzenfest.id("bierdeckel"), DeckelHud::zeichnen);
    }

    private static void zeichnen(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        Bierdeckel.Deckel d = mc.player.getAttached(Bierdeckel.DECKEL);
        // Nothing is drawn without a player, without a tab, or while the tab is closed.
        if (d == null || !d.offen()) {
            return;
        }
        // ueber der Hotbar verankert
        int cx = g.guiWidth() - R - 6;
        // The circle ends 6 px from the right edge and 34 px above the bottom edge. On a 480x270
        // GUI the centre is at (452, 214).
        int cy = g.guiHeight() - R - 34;

        // Pappe im Rand
        kreis(g, cx, cy, R, RAND);
        // Drawing the paper 2 px smaller on top of the border leaves a 2 px ring.
        kreis(g, cx, cy, R - 2, PAPPE);

        striche(g, cx, cy, d.glaeser());

        Font font = mc.font;
        Component text = Component.translatable("bedienung.schuetzenfest.deckel.hud", d.betrag());
        int breite = font.width(text);
        // The text is centred under the circle but pushed left so that it ends at least 2 px
        // before the right screen edge.
        int links = Math.min(cx - breite / 2, g.guiWidth() - breite - 2);
        g.text(font, text.getVisualOrderText(), links, cy + R + 3, 0xFFFFFFFF, true);
    }

    /** Ein gefuellter Kreis aus Zeilen von je einem Pixel Hoehe. */
    private static void kreis(GuiGraphicsExtractor g, int cx, int cy, int r, int farbe) {
        for (int dy = -r; dy <= r; dy++) {
            // With r=22 the row at dy=0 is 44 px wide. At dy=±r the width is 0, so that row draws
            // nothing.
            int halb = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.fill(cx - halb, cy + dy, cx + halb, cy + dy + 1, farbe);
        }
    }

    /** Die Glaeser als Buendel: vier Striche, der fuenfte quer, zwei Buendel je Reihe.
     * Ueber {@link #MAX_STRICHE} steht die Zahl. */
    private static void striche(GuiGraphicsExtractor g, int cx, int cy, int glaeser) {
        if (glaeser > MAX_STRICHE) {
            Font font = Minecraft.getInstance().font;
            String zahl = String.valueOf(glaeser);
            g.text(font, Component.literal(zahl).getVisualOrderText(),
                    cx - font.width(zahl) / 2, cy - 4, STIFT, false);
            return;
        }
        // One row per ten glasses, at least one: 30 glasses give 3 rows. That is the most that
        // fits, hence MAX_STRICHE.
        int reihen = Math.max(1, (glaeser + 9) / 10);
        int hoehe = 9;
        // Rows are 9 px high with 3 px between them. Three rows span 33 px, so the block starts 16
        // px above the centre.
        int oben = cy - (reihen * (hoehe + 3) - 3) / 2;
        for (int i = 0; i < glaeser; i++) {
            int buendel = i / 5;
            int reihe = buendel / 2;
            // Even bundles start at cx-14, odd ones at cx+2.
            int x0 = cx - 14 + (buendel % 2) * 16;
            int y0 = oben + reihe * (hoehe + 3);
            int k = i % 5;
            // Strokes 0 to 3 are upright lines 3 px apart, at x0, x0+3, x0+6 and x0+9.
            if (k < 4) {
                g.fill(x0 + k * 3, y0, x0 + k * 3 + 1, y0 + hoehe, STIFT);
            } else {
                // der Querstrich des Buendels: schraeg darueber
                for (int s = 0; s < 12; s++) {
                    // The line climbs from y0+8 to y0 over 12 px, from x0-1 to x0+10, so it
                    // crosses all four upright strokes.
                    int y = y0 + hoehe - 1 - s * (hoehe - 1) / 11;
                    g.fill(x0 - 1 + s, y, x0 + s, y + 1, STIFT);
                }
            }
        }
    }
}
