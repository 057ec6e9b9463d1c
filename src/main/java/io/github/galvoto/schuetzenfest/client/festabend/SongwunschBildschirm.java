/*
 * Shows a console's song list as paged buttons, the song now playing and the request queue, all
 * taken from one Daten packet; register opens a fresh screen whenever such a packet arrives. Song
 * buttons send an Aktion with the console and song index, and the withdraw button sends index -1.
 * init lays out the song rows, the paging row and then the action row below the queue, using the
 * same listeOben and listeEnde arithmetic that extractRenderState uses to draw the queue text into
 * that gap.
 */
package io.github.galvoto.schuetzenfest.client.festabend;

import io.github.galvoto.schuetzenfest.festabend.BandRegeln;
import io.github.galvoto.schuetzenfest.festabend.Songwuensche;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Auswahlschirm für Songwünsche an einem Pult: Lieder auswählen, den eigenen Wunsch zurückziehen, die Warteschlange ansehen.
 * Die Knöpfe schicken nur Aktionen an den Server.
 */
public class SongwunschBildschirm extends Screen {
  private static final String P = "gui.schuetzenfest.songwunsch.";
  private static final int WEISS = 0xFFFFFFFF;
  private static final int GRAU = 0xFFA0A0A0;
  private static final int GOLD = 0xFFFFD25A;
  private static final int GRUEN = 0xFF7CFC7C;
  private static final int BREITE = 220;
  private static final int OBEN = 36;
  /** Die aktuelle Seite. Der Zustand überlebt das Neubauen des Schirms (Knopfdruck, Aufblättern). */
  private static int seite = 0;

  private final Songwuensche.Daten daten;
  /** Lieder je Seite – so viele, wie der Schirm hergibt – und Seitenzahl des letzten Baus. */
  private int jeSeite = 1;
  private int seiten = 1;

  public SongwunschBildschirm(final Songwuensche.Daten daten) {
    super(Component.translatable(P + (daten.band() ? "titel_band" : "titel_dj")));
    this.daten = daten;
  }

  /**
   * Song indices cover the built-in songs first and then the player's own entries, so 10 built-in
   * songs and 2 own entries give indices 0 to 11.
   */
  private int anzahl() {
    return BandRegeln.LIEDER.size() + daten.eigene().size();
  }

  private Component liedName(final int lied) {
    if (lied >= 0 && lied < BandRegeln.LIEDER.size()) {
      return Component.translatable(BandRegeln.LIEDER.get(lied).sprachSchluessel());
    }
    // Shifts into the own entries, so index 11 in that example reads own entry 1; anything out of
    // range shows a question mark.
    final int i = lied - BandRegeln.LIEDER.size();
    return i >= 0 && i < daten.eigene().size() ? Component.literal(daten.eigene().get(i)) : Component.literal("?");
  }

  /** Ab hier folgen die Zeilen, so wie der Bau sie legt. */
  private int listeOben() {
    // Uses min(jeSeite, anzahl()) so the queue heading stays put on a shorter last page; with 3
    // rows per page and paging, 36 + 66 + 22 + 4 = 128.
    return OBEN + 22 * Math.min(jeSeite, anzahl()) + (seiten > 1 ? 22 : 0) + 4;
  }

  private boolean gewuenscht(final int lied) {
    return daten.wuensche().stream().anyMatch(e -> e.lied() == lied);
  }

  @Override
  protected void init() {
    final int x = this.width / 2 - BREITE / 2;
    int y = OBEN;
    // Voll ist die Schlange nur für den, der noch keinen eigenen Wunsch hat.
    final boolean voll = daten.wuensche().size() >= 5 && daten.eigener() < 0;
    // Der Schirm entscheidet, wie viele Zeilen er trägt; was nicht drauf passt, kommt auf weitere Seiten.
    // Mindestens drei Zeilen je Seite.
    final int frei = this.height - OBEN - 22 - 77 - 22 - 8;
    // For example, a height of 240 leaves 75 pixels and 3 rows, and a height of 400 leaves 235
    // pixels and 10 rows.
    this.jeSeite = Math.max(3, frei / 22);
    // Rounds up, so 12 songs at 3 per page give 4 pages, and an empty list still gives 1.
    this.seiten = Math.max(1, (anzahl() + jeSeite - 1) / jeSeite);
    // The page number is static and may exceed the page count after a resize or a smaller list, so
    // it is clamped.
    seite = Math.max(0, Math.min(seite, seiten - 1));
    for (int i = seite * jeSeite; i < Math.min(anzahl(), (seite + 1) * jeSeite); i++) {
      final int lied = i;
      final Button knopf = addRenderableWidget(Button.builder(liedName(i),
          b -> ClientPlayNetworking.send(new Songwuensche.Aktion(daten.pult(), lied))).bounds(x, y, BREITE, 20).build());
      // Wählbar ist nur, was weder läuft noch schon gewünscht ist – und nur, wenn die Schlange nicht voll ist.
      knopf.active = !voll && lied != daten.laeuft() && !gewuenscht(lied);
      y += 22;
    }
    if (seiten > 1) {
      final int knopfBreite = 70;
      // The paging row sits after a full page of rows even on a shorter last page, so it lines up
      // with listeOben.
      y = OBEN + 22 * jeSeite;
      final Button zurueckBlaettern = addRenderableWidget(Button.builder(Component.literal("<"), b -> blaettern(-1))
          .bounds(x, y, knopfBreite, 20).build());
      zurueckBlaettern.active = seite > 0;
      final Button weiter = addRenderableWidget(Button.builder(Component.literal(">"), b -> blaettern(1))
          .bounds(x + 2 * (knopfBreite + 4), y, knopfBreite, 20).build());
      weiter.active = seite < seiten - 1;
    }
    // The action row is placed below the queue, whose height depends on how many requests there
    // are.
    y = listeEnde(listeOben());
    final int halb = (BREITE - 4) / 2;
    final Button zurueck = addRenderableWidget(Button.builder(Component.translatable(P + "zurueckziehen"),
        b -> ClientPlayNetworking.send(new Songwuensche.Aktion(daten.pult(), -1))).bounds(x, y, halb, 20).build());
    zurueck.active = daten.eigener() >= 0;
    addRenderableWidget(Button.builder(Component.translatable(P + "schliessen"), b -> onClose())
        .bounds(x + halb + 4, y, halb, 20).build());
  }

  private void blaettern(final int um) {
    seite += um;
    rebuildWidgets();
  }

  private int listeEnde(final int y) {
    // Allows 12 pixels for the heading, 11 per request (at least one line for the empty notice)
    // and 6 of margin, so 3 requests end 51 pixels below y.
    return y + 12 + 11 * Math.max(1, daten.wuensche().size()) + 6;
  }

  @Override
  public void extractRenderState(final GuiGraphicsExtractor grafik, final int mausX, final int mausY, final float delta) {
    super.extractRenderState(grafik, mausX, mausY, delta);
    final int m = this.width / 2;
    final int x = m - BREITE / 2;
    grafik.centeredText(this.font, this.title, m, 8, GOLD);
    // Checks the range because laeuft can be negative when nothing is playing.
    grafik.centeredText(this.font, daten.laeuft() >= 0 && daten.laeuft() < anzahl()
        ? Component.translatable(P + "laeuft", liedName(daten.laeuft()))
        : Component.translatable(P + "laeuft_nichts"), m, 20, WEISS);
    if (seiten > 1) {
      grafik.centeredText(this.font,
          Component.literal((seite + 1) + " / " + seiten), m, OBEN + 22 * jeSeite + 6, WEISS);
    }
    int y = listeOben();
    grafik.text(this.font, Component.translatable(P + "warteschlange"), x, y, GOLD);
    y += 12;
    if (daten.wuensche().isEmpty()) {
      grafik.text(this.font, Component.translatable(P + "leer"), x + 6, y, GRAU);
    }
    int nr = 1;
    for (final Songwuensche.Eintrag e : daten.wuensche()) {
      final Component lied = liedName(e.lied());
      grafik.text(this.font, Component.literal(nr + ". ").append(lied)
              .append(Component.literal(" – " + e.name())), x + 6, y,
          e.lied() == daten.eigener() ? GRUEN : WEISS);
      y += 11;
      nr++;
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  public static void register() {
    ClientPlayNetworking.registerGlobalReceiver(Songwuensche.Daten.TYPE, (daten, context) ->
        context.client().gui.setScreen(new SongwunschBildschirm(daten)));
  }
}
