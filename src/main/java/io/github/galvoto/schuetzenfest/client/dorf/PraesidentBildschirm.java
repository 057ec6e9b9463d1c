/*
 * Shows the village president's menu and sends every change to the server as one packet. The
 * constructor copies the server-sent settings into editable fields. init lays out all widgets at
 * content rows shifted by the scroll offset, and the minus/plus, toggle and colour buttons change
 * only these local fields. Only a button that calls senden packs the current values and the name
 * box text into a PraesidentMenue.Aktion. Scrolling changes versatz and rebuilds the widgets, and
 * extractRenderState draws labels and values against the same offset, so both must use y() for
 * positions to agree. register installs the receiver that opens this screen when the data payload
 * arrives.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.dorf.Dorfeinstellungen;
import io.github.galvoto.schuetzenfest.dorf.PraesidentMenue;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.Vereinspalette;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Spieleroberflaeche des Dorfpraesidenten.
 *
 * <p>Zeigt den Festkalender, laesst Festabstand, Streuung, die
 * Automatik, die Weltdorf-Zuzugswerte, die Vereinsfarben und den
 * Dorfnamen aendern und schickt alles per {@link PraesidentMenue.Aktion}
 * an den Server.
 */

public class PraesidentBildschirm extends Screen {

    /**
     * Prefix for every translation key of this menu.
     */
    private static final String P = "dorf.schuetzenfest.menue.";
    private static final int WEISS = 0xFFFFFFFF;
    private static final int GRAU = 0xFFA0A0A0;
    private static final int GOLD = 0xFFFFD25A;

    private final PraesidentMenue.Daten daten;

    // Bearbeitungswerte — starten bei den Ist-Werten.
    private int festabstand;
    private int streuung;
    private boolean automatisch;
    /**
     * Zielzahl der Bewohner fuer den Weltdorf-Zuzug.
     */
    private int zielBewohner;
    private int zuzugJeTag;

    /**
     * Vereinsfarben, im Menue wechselbar.
     */
    private int hauptfarbe;
    private int zweitfarbe;

    private EditBox name;
    /**
     * Keeps the name box text outside the widget, because rebuildWidgets replaces the EditBox on
     * every scroll and init refills the new box from here.
     */
    private String nameText;
    /**
     * Scrollversatz: das Menue hat mehr Zeilen, als ein kleiner
     * Bildschirm zeigt. Alles wird gegen den Versatz gezeichnet;
     * das Radrollen verschiebt ihn.
     */
    private int versatz;
    private static final int BREITE = 300;
    private static final int HALB = BREITE / 2;
    private static final int KNOPF = 148;
    /**
     * Content height in pixels from which the scroll range is derived. It is package-visible, like
     * maxVersatz and ganzSichtbar.
     */
    static final int INHALT = 306;
    private static final int RAND = 4;
    /**
     * Eine Knopfzeile je Radraste.
     */
    private static final int SCHRITT = 22;

    public PraesidentBildschirm(PraesidentMenue.Daten daten) {
        super(Component.literal(daten.name()));
        this.daten = daten;
        this.nameText = daten.name();
        Dorfeinstellungen e = daten.einstellungen();
        this.festabstand = e.festabstand();
        this.streuung = e.streuung();
        this.automatisch = e.automatisch();
        this.zielBewohner = e.zielBewohner();
        this.zuzugJeTag = e.zuzugJeTag();
        Vereinsfarben f = e.farben().orElse(VereinsfarbenAnzeige.aktuell());
        this.hauptfarbe = f.hauptfarbe();
        this.zweitfarbe = f.zweitfarbe();
    }

    private int mitte() {
        return this.width / 2;
    }

    /**
     * Der Bildschirm scrollt, wenn der Inhalt nicht hineinpasst.
     * Ohne Ueberhang bleibt alles, wo es ist.
     */
    static int maxVersatz(int hoehe) {
        // Example: with a screen height of 240 the offset may reach 306 + 4 - 240 = 70. With a
        // height of 400 the result is negative and clamps to 0, so nothing scrolls.
        return Math.max(0, INHALT + RAND - hoehe);
    }

    private int y(int zeile) {
        // Turns a content row into a screen y. For example, with versatz 22 the buttons at row 44
        // are placed at y 22.
        return zeile - this.versatz;
    }

    /**
     * Ob ein Element vollstaendig innerhalb der Bildschirmhoehe liegt.
     */
    static boolean ganzSichtbar(int oben, int hoehe, int bildschirmHoehe) {
        // A widget sticking out at either edge counts as not visible, so partly cut rows are
        // hidden rather than shown clipped.
        return oben >= 0 && oben + hoehe <= bildschirmHoehe;
    }

    @Override
    protected void init() {
        // The screen can get taller between scrolls, which shrinks the allowed range, so the
        // stored offset is clamped again before any widget is placed.
        this.versatz = Math.clamp(this.versatz, 0, maxVersatz(this.height));

        // Left edge of the 300-pixel column centred on the screen. The right-hand column starts
        // KNOPF + RAND further right.
        int x = this.mitte() - HALB;

        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "vorziehen"),
                        b -> senden(PraesidentMenue.Art.VORZIEHEN))
                .bounds(x, y(44), KNOPF, 20).build());
        Button sofort = this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "sofort"),
                        b -> senden(PraesidentMenue.Art.SOFORT))
                .bounds(x + KNOPF + RAND, y(44), KNOPF, 20).build());
        // Ohne Aenderungsrecht bleibt der Knopf aus.
        sofort.active = this.daten.darfAendern();

        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "anmelden"),
                        b -> senden(PraesidentMenue.Art.ANMELDEN))
                .bounds(x, y(66), KNOPF, 20).build());
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "bewerben"),
                        b -> senden(PraesidentMenue.Art.BEWERBEN))
                .bounds(x + KNOPF + RAND, y(66), KNOPF, 20).build());

        // Dorfname
        this.name = new EditBox(this.font, x, y(92), BREITE, 18,
                Component.translatable(P + "name"));
        // Limits the village name the client can type to 64 characters.
        this.name.setMaxLength(64);
        // Sets the text from nameText before the responder is attached, so edits made before a
        // scroll reappear in the rebuilt box.
        this.name.setValue(this.nameText);
        this.name.setResponder(t -> this.nameText = t);
        this.name.setEditable(this.daten.darfAendern());
        this.addRenderableWidget(this.name);

        // Zahlen-Steller
        zahl(114, () -> this.festabstand, v -> this.festabstand = v, 1, 5, 30);
        zahl(136, () -> this.streuung, v -> this.streuung = v, 1, 0, 5);
        // Weltdorf-Zuzug
        zahl(158, () -> this.zielBewohner, v -> this.zielBewohner = v, 10, 0, 250);
        zahl(180, () -> this.zuzugJeTag, v -> this.zuzugJeTag = v, 1, 0, 20);

        Button schalter = this.addRenderableWidget(Button.builder(
                        schalterText(), b -> {
                            // Flips only the local flag; the server sees it with the next senden
                            // call. The label is reset because the button text is built only once.
                            this.automatisch = !this.automatisch;
                            b.setMessage(schalterText());
                        })
                .bounds(x, y(202), KNOPF, 20).build());
        schalter.active = this.daten.darfAendern();

        // Vereinsfarben — zwei gleich breite Wechsel-Knoepfe durch die Palette.
        int farbKnopf = 72;
        // Two colour buttons of 72 pixels plus a RAND gap fill exactly one KNOPF width (72 + 4 +
        // 72 = 148) in the right column.
        Button haupt = this.addRenderableWidget(Button.builder(
                        farbText(this.hauptfarbe), b -> {
                            // Steps to the next palette entry after the current colour and stores
                            // its RGB value. The button text is rebuilt to show the new swatch.
                            this.hauptfarbe = Vereinspalette.naechste(this.hauptfarbe).rgb();
                            b.setMessage(farbText(this.hauptfarbe));
                        })
                .bounds(x + KNOPF + RAND, y(202), farbKnopf, 20).build());
        haupt.setTooltip(Tooltip.create(Component.translatable(P + "hauptfarbe")));
        haupt.active = this.daten.darfAendern();
        Button zweit = this.addRenderableWidget(Button.builder(
                        farbText(this.zweitfarbe), b -> {
                            this.zweitfarbe = Vereinspalette.naechste(this.zweitfarbe).rgb();
                            b.setMessage(farbText(this.zweitfarbe));
                        })
                .bounds(x + KNOPF + RAND + farbKnopf + RAND, y(202), farbKnopf, 20).build());
        zweit.setTooltip(Tooltip.create(Component.translatable(P + "zweitfarbe")));
        zweit.active = this.daten.darfAendern();

        Button speichern = this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "speichern"),
                        b -> senden(PraesidentMenue.Art.SPEICHERN))
                .bounds(x, y(228), KNOPF, 20).build());
        // Saving is disabled without change rights, but the other action buttons in this block
        // stay clickable and still send the full edited settings.
        speichern.active = this.daten.darfAendern();
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "schliessen"),
                        b -> onClose())
                .bounds(x + KNOPF + RAND, y(228), KNOPF, 20).build());

        // Umzug
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "umzug_planen"),
                        b -> senden(PraesidentMenue.Art.UMZUG_PLANEN))
                .bounds(x, y(250), KNOPF, 20).build());

        // Festprogramm
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "programm"),
                        b -> senden(PraesidentMenue.Art.PROGRAMM))
                .bounds(x + KNOPF + RAND, y(250), KNOPF, 20).build());

        // Festwiese
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "festwiese_planen"),
                        b -> senden(PraesidentMenue.Art.FESTWIESE_PLANEN))
                .bounds(x, y(272), KNOPF, 20).build());

        // Vereinskasse
        this.addRenderableWidget(Button.builder(
                        Component.translatable(P + "vereinskasse", this.daten.kasse()),
                        b -> senden(PraesidentMenue.Art.VEREINSKASSE))
                .bounds(x + KNOPF + RAND, y(272), KNOPF, 20).build());

        // Knoepfe ausserhalb des sichtbaren Felds werden ausgeblendet,
        // bis man sie hereinscrollt.
        for (GuiEventListener kind : this.children()) {
            // The children list is rebuilt on every scroll, so visibility is worked out anew from
            // each fresh widget position rather than carried over.
            if (kind instanceof AbstractWidget w
                    && !ganzSichtbar(w.getY(), w.getHeight(), this.height)) {
                w.visible = false;
            }
        }
    }

    /**
     * Rad rollen scrollt das Menue herauf/herunter (eine Zeile je Raste);
     * an den Raendern stoppt es.
     */
    @Override
    public boolean mouseScrolled(double mausX, double mausY,
                                 double scrollX, double scrollY) {
        // Each wheel event moves exactly one SCHRITT whatever its magnitude; signum keeps only the
        // direction. Example: versatz 0 and scrollY -1 gives 0 + 22 = 22, clamped to maxVersatz.
        int neu = Math.clamp(versatz - (int) Math.signum(scrollY) * SCHRITT,
                0, maxVersatz(this.height));
        if (neu != versatz) {
            versatz = neu;
            // Rerunning init through rebuildWidgets is what moves the widgets, because their
            // positions are fixed when they are built.
            this.rebuildWidgets();
            return true;
        }
        // At either limit the offset does not change, so the event is handed to the default
        // handling.
        return super.mouseScrolled(mausX, mausY, scrollX, scrollY);
    }

    private static Component farbText(int rgb) {
        // Uses the palette colour's translated name when the RGB value is a palette entry.
        // Otherwise it falls back to the hex text from Vereinsfarben.
        Component name = Vereinspalette.zu(rgb)
                .map(f -> Component.translatable(f.sprachSchluessel()))
                .orElse(Component.literal(Vereinsfarben.alsHex(rgb)));
        // The square is drawn in the colour itself, while the name is forced to white so it stays
        // readable on any swatch.
        return Component.literal("\u25a0 ").withColor(rgb)
                .append(name.copy().withColor(0xFFFFFF));
    }

    private Component schalterText() {
        return Component.translatable(P + (this.automatisch ? "automatisch_an" : "automatisch_aus"));
    }

    /** Minus/Plus-Knoepfe fuer einen Zahlenwert, rechtsbuendig. */
    private void zahl(int zeile, IntSupplier lesen,
                      IntConsumer setzen,
                      int schritt, int min, int max) {
        // Right-aligns the pair of buttons. Example with width 400: mitte is 200, x = 200 + 150 -
        // 70 = 280, minus spans 280 to 300, plus spans 330 to 350, and zeile centres the value at
        // 315 between them.
        int x = this.mitte() + HALB - 70;
        // Each click reads the live field through the supplier and clamps the result, so a value
        // never leaves [min, max] even after repeated clicks.
        Button minus = this.addRenderableWidget(Button.builder(
                        Component.literal("\u2212"),
                        b -> setzen.accept(Math.max(min, lesen.getAsInt() - schritt)))
                .bounds(x, y(zeile), 20, 18).build());
        Button plus = this.addRenderableWidget(Button.builder(
                        Component.literal("+"),
                        b -> setzen.accept(Math.min(max, lesen.getAsInt() + schritt)))
                .bounds(x + 50, y(zeile), 20, 18).build());
        minus.active = this.daten.darfAendern();
        plus.active = this.daten.darfAendern();
    }

    private void senden(PraesidentMenue.Art art) {
        // Every action, not only SPEICHERN, carries the full edited settings with both colours and
        // the name box text.
        Dorfeinstellungen e = new Dorfeinstellungen(
                this.festabstand, this.streuung, this.automatisch,
                this.zielBewohner, this.zuzugJeTag)
                .mitFarben(new Vereinsfarben(this.hauptfarbe, this.zweitfarbe));
        ClientPlayNetworking.send(new PraesidentMenue.Aktion(
                this.daten.zentrum(), art, this.name.getValue(), e));
    }

    private Component kalender() {
        // tageBis is read as a code: -1 uses the running-festival text with festtag and the fixed
        // 4 as arguments, -2 means no date, 0 and 1 have their own texts, and any other value is
        // shown as a day count.
        if (this.daten.tageBis() == -1) {
            return Component.translatable(
                    "dorf.schuetzenfest.info.laeuft",
                    this.daten.festtag(), 4);
        }
        if (this.daten.tageBis() == -2) {
            return Component.translatable("dorf.schuetzenfest.info.kein_termin");
        }
        if (this.daten.tageBis() == 0) {
            return Component.translatable("dorf.schuetzenfest.info.heute");
        }
        if (this.daten.tageBis() == 1) {
            return Component.translatable("dorf.schuetzenfest.info.morgen");
        }
        return Component.translatable(
                "dorf.schuetzenfest.info.tage", this.daten.tageBis());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor grafik, int mausX, int mausY, float tick) {
        super.extractRenderState(grafik, mausX, mausY, tick);
        int m = this.mitte();
        int x = m - HALB;

        // The header lines also pass through y(), so they scroll off the top together with the
        // buttons.
        grafik.centeredText(this.font, this.title, m, y(6), GOLD);
        grafik.centeredText(this.font, kalender(), m, y(18), WEISS);
        grafik.centeredText(this.font, Component.translatable(P + "zahlen",
                this.daten.feste(), this.daten.bewohner()), m, y(30), GRAU);

        // Labels sit 5 pixels below their button row so the text lines up with the 18-pixel-high
        // minus/plus buttons.
        zeile(grafik, x, y(119), P + "festabstand", this.festabstand);
        zeile(grafik, x, y(141), P + "streuung", this.streuung);
        zeile(grafik, x, y(163), P + "bewohner", this.zielBewohner);
        zeile(grafik, x, y(185), P + "zuzug", this.zuzugJeTag);

        // Row 296 lies below the last button row, which spans 272 to 292.
        if (!this.daten.darfAendern()) {
            grafik.centeredText(this.font,
                    Component.translatable(P + "nur_ansehen"),
                    m, y(296), GRAU);
        }

        // Scroll-Hinweise am rechten Rand, unabhaengig vom Versatz.
        if (maxVersatz(this.height) > 0) {
            // The up arrow appears only once scrolled down, and the down hint only while content
            // remains below. Both are placed at fixed screen edges, not at y().
            if (this.versatz > 0) {
                Component hoch = Component.literal("\u25b2");
                grafik.text(this.font, hoch,
                        this.width - this.font.width(hoch) - RAND, RAND, GOLD);
            }
            if (this.versatz < maxVersatz(this.height)) {
                Component runter = Component.translatable(P + "scrollen");
                grafik.text(this.font, runter,
                        this.width - this.font.width(runter) - RAND,
                        this.height - 12, GOLD);
            }
        }
    }

    private void zeile(GuiGraphicsExtractor grafik, int x, int y, String schluessel, int wert) {
        grafik.text(this.font, Component.translatable(schluessel), x, y, WEISS);
        grafik.centeredText(this.font, Component.literal(String.valueOf(wert)),
                this.mitte() + HALB - 35, y, WEISS);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this menu is open.
        return false;
    }

    /**
     * Registriert den Empfaenger, der das Menue oeffnet.
     */
    public static void register() {
        // Each arriving payload opens a fresh screen, replacing whatever screen is open, including
        // an older copy of this one.
        ClientPlayNetworking.registerGlobalReceiver(
                PraesidentMenue.Daten.TYPE,
                (nutzlast, kontext) -> kontext.client().gui.setScreen(
                        new PraesidentBildschirm(nutzlast)));
    }
}
