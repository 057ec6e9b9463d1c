/*
 * Shows the festival programme for one village and sends flow and procession commands to the
 * server. The screen is built from a single Programmheft.Daten snapshot and holds no editable
 * state. init picks and enables buttons from the snapshot's flags, and each button sends only the
 * village centre and an Art. A changed state therefore shows only when a new payload arrives and
 * register opens a new screen. extractRenderState lists the current day's Festplan steps, marking
 * done, current and upcoming ones.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import io.github.galvoto.schuetzenfest.anzeige.Festfuehrer;
import io.github.galvoto.schuetzenfest.dorf.Programmheft;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festplan;
import io.github.galvoto.schuetzenfest.fest.Festzustand;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Programmheft-Oberflaeche fuer den Ablauf des Schuetzenfests.
 *
 * <p>Zeigt die Festfolge des aktuellen Tages; waehrend des Zuges
 * erscheinen Halt/Marsch und Augen-Rechts, und bei laufendem Fest kann
 * man mitmarschieren oder zuschauen. Alles geht per
 * {@link Programmheft.Aktion} an den Server.
 */
public class ProgrammheftBildschirm extends Screen {

    private static final String P = "dorf.schuetzenfest.programmheft.";
    private static final int WEISS = 0xFFFFFFFF;
    private static final int GRAU = 0xFFA0A0A0;
    private static final int GOLD = 0xFFFFD25A;
    private static final int GRUEN = 0xFF7CFC7C;

    private static final int BREITE = 260;
    private static final int HALB = BREITE / 2;
    private static final int KNOPF = 128;
    private static final int KNOEPFE_Y = 136;

    private final Programmheft.Daten daten;

    public ProgrammheftBildschirm(Programmheft.Daten daten) {
        super(Component.translatable(P + "titel", daten.dorf()));
        this.daten = daten;
    }

    private boolean pausiert() {
        // The snapshot carries the status as an int, so it is compared with the ordinal of
        // PAUSIERT.
        return this.daten.status() == Festzustand.Status.PAUSIERT.ordinal();
    }

    private boolean letzter() {
        // Example: with 10 steps, schritt 9 gives 9 + 1 >= 10, so the Weiter button switches to
        // its end label.
        return this.daten.schritt() + 1 >= Festplan.SCHRITTE.size();
    }

    @Override
    protected void init() {
        int x = this.width / 2 - HALB;
        int y = KNOEPFE_Y;
        // Control needs both a running festival and permission. Weiter, Pause, Halt/Marsch and
        // Augen-Rechts all depend on it.
        boolean steuern = this.daten.steuertFest() && this.daten.darfSteuern();

        // Fluss: Weiter / Pause nebeneinander, darunter Amt und Schliessen.
        Button weiter = this.addRenderableWidget(Button.builder(
                Component.translatable(P + (this.letzter() ? "weiter_ende" : "weiter")),
                b -> senden(Programmheft.Art.WEITER)).bounds(x, y, KNOPF, 20).build());
        // Weiter is blocked while paused. The pause button then reads fortsetzen and stays usable,
        // so the flow can resume.
        weiter.active = steuern && !this.pausiert();

        Button pause = this.addRenderableWidget(Button.builder(
                Component.translatable(P + (this.pausiert() ? "fortsetzen" : "pause")),
                b -> senden(Programmheft.Art.PAUSE))
                .bounds(x + KNOPF + 4, y, KNOPF, 20).build());
        pause.active = steuern;

        // The president gets a hand-over button; anyone else gets a take-over button that is
        // enabled only when darfUebernehmen allows it.
        if (this.daten.istPraesident()) {
            this.addRenderableWidget(Button.builder(
                    Component.translatable(P + "abgeben"),
                    b -> senden(Programmheft.Art.ABGEBEN))
                    .bounds(x, y + 22, KNOPF, 20).build());
        } else {
            Button amt = this.addRenderableWidget(Button.builder(
                    Component.translatable(P + "uebernehmen"),
                    b -> senden(Programmheft.Art.UEBERNEHMEN))
                    .bounds(x, y + 22, KNOPF, 20).build());
            amt.active = this.daten.darfUebernehmen();
        }
        this.addRenderableWidget(Button.builder(
                Component.translatable(P + "schliessen"), b -> this.onClose())
                .bounds(x + KNOPF + 4, y + 22, KNOPF, 20).build());

        // Zug: Halt/Marsch und Augen-Rechts, nur waehrend des Zuges.
        if (this.daten.zug()) {
            Button halt = this.addRenderableWidget(Button.builder(
                    Component.translatable(P + (this.daten.angehalten() ? "marsch" : "halt")),
                    b -> senden(Programmheft.Art.HALT_MARSCH))
                    .bounds(x, y + 44, KNOPF, 20).build());
            halt.active = steuern;

            Button augen = this.addRenderableWidget(Button.builder(
                    Component.translatable(P + "augen_rechts"),
                    b -> senden(Programmheft.Art.AUGEN_RECHTS))
                    .bounds(x + KNOPF + 4, y + 44, KNOPF, 20).build());
            // Augen-Rechts is offered only while the procession is moving, not while it is halted.
            augen.active = steuern && !this.daten.angehalten();
        }

        // Mitmarschieren / Zuschauen
        if (this.daten.steuertFest()) {
            // Both the label and the Art sent are chosen from angemeldet when the screen is built,
            // so a click always sends the opposite of the shown state.
            this.addRenderableWidget(Button.builder(
                    Component.translatable(P
                            + (this.daten.angemeldet() ? "zuschauen" : "mitmarschieren")),
                    b -> senden(this.daten.angemeldet()
                            ? Programmheft.Art.ZUSCHAUEN : Programmheft.Art.MITMARSCHIEREN))
                    .bounds(x, y + this.anmeldungY(), BREITE, 20).build());
        }
    }

    /**
     * Y der Anmelden-Zeile: ohne Zug-Schalter rutscht sie hoch.
     */
    private int anmeldungY() {
        // Used both for the button and for the nur_ansehen text in extractRenderState, so both
        // shift together when the procession row is absent.
        return this.daten.zug() ? 66 : 44;
    }

    private void senden(Programmheft.Art art) {
        ClientPlayNetworking.send(new Programmheft.Aktion(this.daten.zentrum(), art));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor grafik, int mausX, int mausY, float tick) {
        super.extractRenderState(grafik, mausX, mausY, tick);
        int m = this.width / 2;
        int x = m - HALB;

        grafik.centeredText(this.font, this.title, m, 8, GOLD);
        // An empty president name selects a separate text that takes no name argument.
        grafik.centeredText(this.font,
                this.daten.praesident().isEmpty()
                        ? Component.translatable(P + "praesident_dorf")
                        : Component.translatable(P + "praesident", this.daten.praesident()),
                m, 20, WEISS);

        if (!this.daten.steuertFest()) {
            grafik.centeredText(this.font,
                    Component.translatable(P + "kein_fest"), m, 44, GRAU);
        } else {
            // Only steps on the same day as the current step are listed, starting at y 50 with 14
            // pixels per row.
            Festplan.Schritt jetzt = Festplan.schritt(this.daten.schritt());
            grafik.centeredText(this.font,
                    Component.translatable(P + "tag", jetzt.tag()), m, 36, GOLD);

            int y = 50;
            for (int i = 0; i < Festplan.SCHRITTE.size(); i++) {
                Festplan.Schritt s = Festplan.SCHRITTE.get(i);
                if (s.tag() != jetzt.tag()) {
                    continue;
                }
                // Earlier steps are grey with a check mark, the current step is green with a
                // triangle, and later steps are white and indented by spaces.
                int farbe = i < this.daten.schritt() ? GRAU
                        : i == this.daten.schritt() ? GRUEN : WEISS;
                String zeichen = i < this.daten.schritt() ? "\u2714 "
                        : i == this.daten.schritt() ? "\u25b6 " : "   ";
                grafik.text(this.font,
                        Component.literal(zeichen)
                                .append(Component.translatable(s.phase().sprachSchluessel())),
                        x + 10, y, farbe);
                if (i == this.daten.schritt()) {
                    // Paused takes priority over finished when labelling the current step.
                    String zustand = this.pausiert() ? "pausiert"
                            : this.daten.fertig() ? "fertig" : "laeuft";
                    grafik.text(this.font, Component.translatable(P + zustand),
                            x + 130, y, farbe);
                }
                // Treffpunkt der Phase, rechtsbuendig.
                Component treff = Component.translatable(
                        Festfuehrer.treffpunkt(s.phase()));
                grafik.text(this.font, treff,
                        x + BREITE - 10 - this.font.width(treff), y, GRAU);
                y += 14;
            }

            // The count is shown if any player is registered or the viewer is. Only controllers
            // during ANTRETEN_MARKT also see how many stand ready.
            if (this.daten.spielerAngemeldet() > 0 || this.daten.angemeldet()) {
                Component anm = this.daten.darfSteuern()
                        && Festplan.schritt(this.daten.schritt()).phase() == FestPhase.ANTRETEN_MARKT
                        ? Component.translatable(P + "angemeldet_stehen",
                        this.daten.spielerAngemeldet(), this.daten.spielerStehen())
                        : Component.translatable(P + "angemeldet", this.daten.spielerAngemeldet());
                // Row 124 sits just above the button block, which starts at KNOEPFE_Y 136.
                grafik.centeredText(this.font, anm, m, 124, GOLD);
            }
        }

        // Placed 26 pixels below the registration row. Example with a procession: 136 + 66 + 26 =
        // 228, just under the button that spans 202 to 222.
        if (this.daten.steuertFest() && !this.daten.darfSteuern()) {
            grafik.centeredText(this.font,
                    Component.translatable(P + "nur_ansehen"), m,
                    KNOEPFE_Y + this.anmeldungY() + 26, GRAU);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Opens a new programme screen for each arriving data payload, replacing the current screen.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                Programmheft.Daten.TYPE,
                (nutzlast, kontext) -> kontext.client().gui.setScreen(
                        new ProgrammheftBildschirm(nutzlast)));
    }
}
