/*
 * Shows a club cash book that the server sends as a Kassenbuch payload, and sends the player's
 * chosen action back to the server. register installs a receiver that opens a new screen for each
 * payload that arrives. The screen reads only the Kassenbuch passed to its constructor. init
 * builds the donation, free beer and close buttons from that snapshot, and extractRenderState
 * draws its balance, sums and recent entries. Any change therefore becomes visible only when the
 * server sends a new book.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Das Vereinskassenbuch: Summen, letzte Posten und die Knoepfe
 *  (Spende 1/10/64 Marken, Freibier). */
public class VereinskasseBildschirm extends Screen {
    private static final String P = "vereinskasse.schuetzenfest.menue.";
    /**
     * BREITE is the width of the whole panel and SPALTE the width of each of its two text columns;
     * the right column starts SPALTE + 8 pixels after the left edge.
     */
    private static final int WEISS = 0xFFFFFFFF, GRAU = 0xFFA0A0A0, GOLD = 0xFFFFD25A,
            GRUEN = 0xFF60E060, ROT = 0xFFFF6060, BREITE = 300, SPALTE = 146;

    private final Vereinskassen.Kassenbuch buch;

    public VereinskasseBildschirm(Vereinskassen.Kassenbuch buch) {
        super(Component.translatable(P + "titel", buch.name()));
        this.buch = buch;
    }

    /**
     * Left edge of the centred panel; a screen 400 wide gives 200 - 150 = 50.
     */
    private int links() { return this.width / 2 - BREITE / 2; }

    @Override
    protected void init() {
        int x = links();
        int y = this.height - 50;
        // Four buttons 72 wide with 4-pixel gaps take 4 * 72 + 3 * 4 = 300, exactly BREITE, so the
        // row lines up with the close button below it.
        int k = 72;
        knopf(Component.translatable(P + "spenden", 1), Vereinskassen.Art.SPENDE_1, x, y, k)
                .active = buch.marken() >= 1;
        knopf(Component.translatable(P + "spenden", 10), Vereinskassen.Art.SPENDE_10, x + k + 4, y, k)
                .active = buch.marken() >= 10;
        knopf(Component.translatable(P + "spenden", 64), Vereinskassen.Art.SPENDE_64, x + 2 * (k + 4), y, k)
                .active = buch.marken() >= 64;
        // Freibier nur, wer aendern darf, und nur wenn der Stand es hergibt.
        var bier = knopf(Component.translatable(P + "freibier", buch.freibierKosten()),
                Vereinskassen.Art.FREIBIER, x + 3 * (k + 4), y, k);
        bier.active = buch.darfAendern() && buch.stand() >= buch.freibierKosten();
        addRenderableWidget(Button.builder(Component.translatable("dorf.schuetzenfest.menue.schliessen"), b -> onClose())
                 .bounds(x, y + 24, BREITE, 20).build());
    }

    /** Knopf, der die Aktion an den Server schickt. */
    private Button knopf(Component text, Vereinskassen.Art art, int x, int y, int breite) {
        // A click only sends the Aktion with the book's zentrum; the screen does not change its
        // own values.
        return addRenderableWidget(Button.builder(text,
                b -> ClientPlayNetworking.send(new Vereinskassen.Aktion(buch.zentrum(), art)))
                 .bounds(x, y, breite, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mausX, int mausY, float delta) {
        super.extractRenderState(g, mausX, mausY, delta);
        int x = links(), rechts = x + SPALTE + 8;
        g.centeredText(font, title, width / 2, 6, GOLD);
        g.centeredText(font, Component.translatable(P + "stand", buch.stand()), width / 2, 20, WEISS);
        g.centeredText(font, Component.translatable(P + "marken", buch.marken()), width / 2, 32, GRAU);
        int y = 50;
        g.text(font, Component.translatable(P + "summen"), x, y, GOLD);
        y += 12;
        for (Buchungsart a : Buchungsart.values()) {
            // If summen is shorter than the enum, the missing categories count as 0 instead of
            // indexing past the array.
            long summe = a.ordinal() < buch.summen().length ? buch.summen()[a.ordinal()] : 0L;
            // Zero sums are skipped. Rows stop once y reaches height - 76, which keeps them above
            // the help line at height - 64 and the buttons at height - 50.
            if (summe == 0 || y >= this.height - 76) continue;
            g.text(font, Component.translatable(a.sprachSchluessel()), x, y, GRAU);
            // Income gets "+" and expenses get the Unicode minus sign; the stored amount is
            // printed unchanged. It is right-aligned at x + SPALTE via font.width.
            Component betrag = Component.literal((a.einnahme() ? "+" : "\u2212") + summe);
            g.text(font, betrag, x + SPALTE - font.width(betrag), y,
                    a.einnahme() ? GRUEN : ROT);
            y += 10;
        }
        y = 50;
        g.text(font, Component.translatable(P + "letzte"), rechts, y, GOLD);
        y += 12;
        Buchungsart[] arten = Buchungsart.values();
        // The loop stops at the shorter of the two parallel arrays or at the same lower limit as
        // the sums column.
        for (int i = 0; i < buch.letzteArt().length && i < buch.letzteBetrag().length
                && y < this.height - 76; i++) {
            int o = buch.letzteArt()[i];
            // Type indices outside the enum are skipped, not drawn.
            if (o < 0 || o >= arten.length) continue;
            Buchungsart a = arten[o];
            g.text(font, Component.translatable(a.sprachSchluessel()), rechts, y, GRAU);
            Component b = Component.literal((a.einnahme() ? "+" : "\u2212") + buch.letzteBetrag()[i]);
            g.text(font, b, rechts + SPALTE - font.width(b), y,
                    a.einnahme() ? GRUEN : ROT);
            y += 10;
        }
        // The empty notice depends only on letzteArt being empty, not on whether any row was
        // drawn.
        if (buch.letzteArt().length == 0) {
            g.text(font, Component.translatable(P + "leer"), rechts, y, GRAU);
        }
        g.centeredText(font, Component.translatable(P + "hilfe"), width / 2,
                this.height - 64, GRAU);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(Vereinskassen.Kassenbuch.TYPE,
                (buch, ctx) -> ctx.client().gui.setScreen(new VereinskasseBildschirm(buch)));
    }
}
