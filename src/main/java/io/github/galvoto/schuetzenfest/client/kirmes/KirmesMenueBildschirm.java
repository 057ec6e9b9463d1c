/*
 * Shows the music lists of the rides: the rides are on the left and a paged list of the server's
 * songs is on the right, with toggles and preview buttons. Every edit goes into the local draft
 * map `entwurf`. It is sent at once to the server as a `Setzen` packet for the selected ride, and
 * then `rebuildWidgets` reruns `init` so labels and active states match the draft. The draft is
 * reloaded from `KirmesListenClient` on construction and whenever `aktualisieren` is called. The
 * selected ride, both page numbers and the playing preview are static, so they carry over from one
 * screen instance to the next.
 */
package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.client.musik.EigeneLiederClient;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;
import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesListen;
import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesMusikPakete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Menü für die Musiklisten der Fahrgeschäfte: links die Fahrgeschäfte, rechts
 * die Lieder zum An- und Abwählen.
 */
public class KirmesMenueBildschirm extends Screen {
    /**
     * Prefix for every translation key of this menu.
     */
    private static final String P = "gui.schuetzenfest.kirmesmenue.";

    private static final int WEISS = 0xFFFFFFFF;
    private static final int GRAU = 0xFFA0A0A0;
    private static final int GOLD = 0xFFFFD25A;
    private static final int GELB = 0xFFFFFF60;

    /**
     * Width of the left ride column; the right column starts 10 px after it.
     */
    private static final int LINKS_BREITE = 130;
    private static final int OBEN = 46;
    /** Eine Zeile samt Luft — beide Spalten rücken im selben Raster. */
    private static final int ZEILE = 20;

    /** Welches Fahrgeschäft man sich zuletzt angesehen hat: das Menü öffnet dort. */
    private static String gewaehlt = KirmesMusik.STUECKE.getFirst().fahrgeschaeft();

    /** Aktuelle Seite der beiden Spalten; bleibt zwischen Öffnungen erhalten. */
    private static int seiteArten;
    /**
     * Reset to 0 whenever a different ride becomes selected, so a new ride never opens on a stale
     * song page.
     */
    private static int seiteLieder;

    /** Örtliche Kopie der Listen; wird bei jedem neuen Stand vom Server neu geladen. */
    private final Map<String, KirmesListen.Liste> entwurf = new HashMap<>();
    /**
     * Static, so a preview outlives a rebuilt screen; `removed` stops it. `probeLied` is "" while
     * nothing is previewed.
     */
    private static SoundInstance probe;
    private static String probeLied = "";

    /**
     * Set in `init` and also read by `extractRenderState`, so they describe the layout of the last
     * `init` call.
     */
    private int links;
    private int rechts;
    private int rechtsBreite;

    public KirmesMenueBildschirm(String fahrgeschaeft) {
        super(Component.translatable(P + "titel"));
        // An unknown ride name leaves the previous selection and its song page unchanged.
        if (KirmesListen.bekannt(fahrgeschaeft)) {
            gewaehlt = fahrgeschaeft;
            seiteLieder = 0;
        }
        // The draft must be filled before `init` runs, because `init` reads it for labels and
        // button states.
        laden();
    }

    private void laden() {
        // Only rides from `KirmesMusik.STUECKE` are kept; a ride missing on the client falls back
        // to `Liste.LEER`.
        entwurf.clear();
        for (KirmesMusik.Stueck stueck : KirmesMusik.STUECKE) {
            entwurf.put(stueck.fahrgeschaeft(), KirmesListenClient.liste(stueck.fahrgeschaeft()));
        }
    }

    /** Neuer Stand vom Server: Entwurf neu laden und Knöpfe neu bauen. */
    void aktualisieren() {
        laden();
        // Rebuilding is needed because every label and `active` flag is computed once in `init`.
        rebuildWidgets();
    }

    private boolean darf() {
        return KirmesListenClient.stand().darfAendern();
    }

    private List<KirmesMusikPakete.Lied> lieder() {
        return KirmesListenClient.stand().lieder();
    }

    private KirmesListen.Liste liste() {
        return entwurf.getOrDefault(gewaehlt, KirmesListen.Liste.LEER);
    }

    private void aendern(KirmesListen.Liste neu) {
        // Sofort örtlich übernehmen und an den Server schicken.
        entwurf.put(gewaehlt, neu);
        ClientPlayNetworking.send(new KirmesMusikPakete.Setzen(
                KirmesMusikPakete.Zuweisung.von(gewaehlt, neu)));
        rebuildWidgets();
    }

    // ------------------------------------------------------------------ Reiter

    private static Component artName(String fahrgeschaeft) {
        return Component.translatable("entity.schuetzenfest." + fahrgeschaeft);
    }

    /** Name des Fahrgeschäfts, dazu die Zahl der gewählten Lieder. */
    private Component artZeile(String fahrgeschaeft) {
        // With 3 chosen songs the row reads "Name · 3 ♪"; with none it shows the name alone.
        int lieder = entwurf.getOrDefault(fahrgeschaeft, KirmesListen.Liste.LEER).lieder().size();
        return lieder == 0
                ? artName(fahrgeschaeft)
                : Component.empty().append(artName(fahrgeschaeft)).append(Component.literal(" · " + lieder + " ♪"));
    }

    @Override
    protected void init() {
        // Total width is capped at 420 with a 10 px margin on each side. For example, width 300
        // gives gesamt 280, links 10, rechts 150 and rechtsBreite 140.
        int gesamt = Math.min(width - 20, 420);
        links = width / 2 - gesamt / 2;
        rechts = links + LINKS_BREITE + 10;
        rechtsBreite = gesamt - LINKS_BREITE - 10;

        // Der Reiter ist nur Anzeige, daher nicht anklickbar.
        Button reiter = addRenderableWidget(Button.builder(
                Component.translatable(P + "reiter.musik"), b -> {})
                .bounds(rechts, 20, 80, 18).build());
        reiter.active = false;

        // Lowest y the two columns may use, leaving room for the bottom button rows.
        int unten = height - OBEN - 10;
        artenAufbauen(unten);
        liederAufbauen(unten);

        // Unten: Knöpfe für die ganze Liste des gewählten Fahrgeschäfts.
        KirmesListen.Liste l = liste();
        // Four buttons share the width with three 4 px gaps. For example, gesamt 420 gives viertel
        // 102.
        int viertel = (gesamt - 12) / 4;
        int y = height - 52;

        // Selects every server song in server order and keeps both flags of the current list.
        Button alle = addRenderableWidget(Button.builder(
                Component.translatable(P + "alle"),
                b -> aendern(new KirmesListen.Liste(
                        lieder().stream().map(KirmesMusikPakete.Lied::hash).toList(),
                        l.eigenesStueck(), l.zufaellig())))
                .bounds(links, y, viertel, 20).build());

        Button keine = addRenderableWidget(Button.builder(
                Component.translatable(P + "keine"),
                b -> aendern(new KirmesListen.Liste(List.of(), l.eigenesStueck(), l.zufaellig())))
                .bounds(links + viertel + 4, y, viertel, 20).build());

        Button reihenfolge = addRenderableWidget(Button.builder(
                Component.translatable(P + (l.zufaellig() ? "zufaellig" : "der_reihe_nach")),
                b -> aendern(new KirmesListen.Liste(l.lieder(), l.eigenesStueck(), !l.zufaellig())))
                .bounds(links + 2 * (viertel + 4), y, viertel, 20).build());

        Button eigenes = addRenderableWidget(Button.builder(
                Component.translatable(P + (l.eigenesStueck() ? "eigenes_an" : "eigenes_aus")),
                b -> aendern(new KirmesListen.Liste(l.lieder(), !l.eigenesStueck(), l.zufaellig())))
                .bounds(links + 3 * (viertel + 4), y, viertel, 20).build());
        eigenes.setTooltip(Tooltip.create(Component.translatable(P + "eigenes_info")));

        // Without permission every list button is disabled. "None" is also disabled when the list
        // is already empty.
        boolean hatLieder = !lieder().isEmpty();
        alle.active = darf() && hatLieder;
        keine.active = darf() && !l.leer();
        reihenfolge.active = darf() && hatLieder;
        eigenes.active = darf() && hatLieder;

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 75, height - 28, 150, 20).build());
    }

    private void artenAufbauen(int unten) {
        List<KirmesMusik.Stueck> arten = KirmesMusik.STUECKE;
        // Platz für die Blätterleiste unter der letzten Zeile freihalten.
        int jeSeite = Math.max(3, (unten - OBEN - ZEILE - 4) / ZEILE);
        // Ceiling division: 7 rides at 5 per page give 2 pages, and an empty list still counts as
        // 1 page.
        int seiten = Math.max(1, (arten.size() + jeSeite - 1) / jeSeite);
        // Clamped because a resize can reduce the page count below the stored page.
        seiteArten = Math.max(0, Math.min(seiteArten, seiten - 1));
        if (seiten == 1) {
            jeSeite = arten.size();
        }

        int y = OBEN;
        // Covers only the slice of the current page; on the last page the end is cut to the list
        // size.
        for (int i = seiteArten * jeSeite; i < Math.min(arten.size(), (seiteArten + 1) * jeSeite); i++) {
            String art = arten.get(i).fahrgeschaeft();
            Button b = addRenderableWidget(Button.builder(artZeile(art), k -> {
                        // `art` is a fresh local in each iteration, so each button selects its own
                        // ride.
                        gewaehlt = art;
                        // Ein neues Fahrgeschäft beginnt bei der ersten Liederseite.
                        seiteLieder = 0;
                        rebuildWidgets();
                    }).bounds(links, y, LINKS_BREITE, 18).build());
            b.active = !art.equals(gewaehlt); // wo man schon ist, kein Knopf
            y += ZEILE;
        }

        if (seiten > 1) {
            // Placed directly below the last row drawn on this page.
            blaetterLeiste(links, y, LINKS_BREITE, seiteArten, seiten, um -> {
                seiteArten += um;
                rebuildWidgets();
            });
        }
    }

    private void liederAufbauen(int unten) {
        List<KirmesMusikPakete.Lied> alle = lieder();
        // Unter der Kopfzeile beginnen die Lieder.
        int start = 60;
        // Same rule as the ride column but with at least 2 rows. For example, height 240 gives
        // (184-60-20-4)/20 = 5 rows.
        int jeSeite = Math.max(2, (unten - start - ZEILE - 4) / ZEILE);
        int seiten = Math.max(1, (alle.size() + jeSeite - 1) / jeSeite);
        seiteLieder = Math.max(0, Math.min(seiteLieder, seiten - 1));

        KirmesListen.Liste l = liste();
        int y = start;
        for (int i = seiteLieder * jeSeite; i < Math.min(alle.size(), (seiteLieder + 1) * jeSeite); i++) {
            KirmesMusikPakete.Lied lied = alle.get(i);
            // `an` is fixed when the button is built; the click toggles relative to that state,
            // which stays correct because every change rebuilds.
            boolean an = l.lieder().contains(lied.hash());
            Component text = Component.literal((an ? "☑ " : "☐ ") + lied.name() + "  " + dauer(lied.sekunden()));
            Button b = addRenderableWidget(Button.builder(text, k -> {
                        List<String> neu = new ArrayList<>(l.lieder());
                        if (an) {
                            // `remove(Object)` drops the first entry equal to the hash string, not
                            // an index.
                            neu.remove(lied.hash());
                        } else {
                            // A newly chosen song is appended at the end of the list.
                            neu.add(lied.hash());
                        }
                        aendern(new KirmesListen.Liste(neu, l.eigenesStueck(), l.zufaellig()));
                    }).bounds(rechts, y, rechtsBreite - 22, 18).build());
            b.active = darf();

            // Vorhören geht nur, wenn das Lied auf diesem Rechner schon vorhanden ist.
            boolean spielt = probeLied.equals(lied.hash()) && probe != null
                    && Minecraft.getInstance().getSoundManager().isActive(probe);
            Button hoeren = addRenderableWidget(Button.builder(Component.literal(spielt ? "■" : "▶"),
                    k -> probehoeren(lied.hash()))
                    .bounds(rechts + rechtsBreite - 20, y, 20, 18).build());
            // Preview is possible only when the song exists locally; otherwise a "loading" tooltip
            // is shown.
            hoeren.active = EigeneLiederClient.vorhanden(lied.hash());
            hoeren.setTooltip(Tooltip.create(Component.translatable(
                    P + (hoeren.active ? "probe" : "probe_laedt"))));
            y += ZEILE;
        }

        if (seiten > 1) {
            // Unlike the ride column, this bar sits at a fixed y below a full page, so it does not
            // move on a short last page.
            blaetterLeiste(rechts, start + jeSeite * ZEILE, rechtsBreite, seiteLieder, seiten, um -> {
                seiteLieder += um;
                rebuildWidgets();
            });
        }
    }

    /**
     * The callback receives -1 or +1; the arrows are disabled at the ends, and the callers clamp
     * the page again on rebuild.
     */
    private void blaetterLeiste(int x, int y, int breite, int seite, int seiten,
                                IntConsumer blaettern) {
        Button zurueck = addRenderableWidget(Button.builder(Component.literal("<"),
                b -> blaettern.accept(-1)).bounds(x, y, 20, 18).build());
        zurueck.active = seite > 0;
        Button weiter = addRenderableWidget(Button.builder(Component.literal(">"),
                b -> blaettern.accept(1)).bounds(x + breite - 20, y, 20, 18).build());
        weiter.active = seite < seiten - 1;

        // The page number is shown counting from 1, e.g. "2 / 3".
        addRenderableOnly((g, mx, my, d) -> g.centeredText(font,
                (seite + 1) + " / " + seiten, x + breite / 2, y + 5, WEISS));
    }

    /**
     * Probehören auf dem eigenen Rechner.
     *
     * <p>Ein zweiter Klick auf das gerade laufende Lied hält es an.
     */
    private void probehoeren(String hash) {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // A preview that has already ended does not count as "the same", so clicking again
        // restarts it.
        boolean dasselbe = probeLied.equals(hash) && probe != null && sounds.isActive(probe);
        // Any earlier preview is stopped first, so at most one preview plays at a time.
        probeStoppen();
        if (!dasselbe) {
            probe = SimpleSoundInstance.forUI(EigeneLieder.klang(hash), 1.0f, 0.8f);
            probeLied = hash;
            sounds.play(probe);
        }
        rebuildWidgets(); // ▶ wird ■
    }

    private static void probeStoppen() {
        if (probe != null) {
            Minecraft.getInstance().getSoundManager().stop(probe);
        }
        probe = null;
        probeLied = "";
    }

    private static String dauer(int sekunden) {
        // Minutes without padding and seconds with two digits: 125 becomes "2:05".
        return (sekunden / 60) + ":" + String.format(Locale.ROOT, "%02d", sekunden % 60);
    }

    // ------------------------------------------------------------------- Rest

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mausX, int mausY, float partial) {
        super.extractRenderState(g, mausX, mausY, partial);

        g.centeredText(font, title, width / 2, 6, GOLD);
        g.text(font, Component.translatable(P + "fahrgeschaefte"), links, 34, GOLD);

        KirmesListen.Liste l = liste();
        // An empty list gets its own header key; a filled one passes the song count as a second
        // argument.
        Component kopf = l.leer()
                ? Component.translatable(P + "kopf_eigene_musik", artName(gewaehlt))
                : Component.translatable(P + "kopf_lieder", artName(gewaehlt), l.lieder().size());
        g.text(font, kopf, rechts, OBEN, WEISS);

        // The "no songs" hint is wrapped to the right column width at 10 px per line.
        int y = 62;
        if (lieder().isEmpty()) {
            for (FormattedCharSequence zeile : font.split(
                    Component.translatable(P + "keine_lieder"), rechtsBreite)) {
                g.text(font, zeile, rechts, y, GRAU);
                y += 10;
            }
        }

        if (!darf()) {
            // Drawn just above the bottom button row at height-52.
            g.text(font, Component.translatable(P + "nur_ansehen"), links, height - 66, GELB);
        }
    }

    @Override
    public void removed() {
        // Since `probe` is static, closing the screen must stop it, or the preview would keep
        // playing.
        probeStoppen();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
