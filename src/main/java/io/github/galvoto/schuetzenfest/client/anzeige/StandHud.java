/*
 * Keeps the latest stand state sent by the server in a static field and renders it before chat as
 * a panel on the left or right edge. zeichnen asks zeilen for the rows and paints them. Each row
 * is a Zeile; a row that carries a part also gets an HP bar from balken. zeilen builds the rows
 * from the stand's state, using teilZeile and teilName for each part, and then appends the queue
 * rows from aufruf. The disconnect hook clears the state so the panel disappears.
 */
package io.github.galvoto.schuetzenfest.client.anzeige;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.StandAnzeige;
import io.github.galvoto.schuetzenfest.anzeige.StandAnzeigePayload;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * HUD des Vogelstands – zeigt die vom Server gesendeten Daten als Panel am linken oder rechten
 * Rand: Teil-HP-Liste und Warteschlange.
 */
public final class StandHud {

    /**
     * Prefix shared by every translation key on this panel.
     */
    private static final String P = "anzeige.schuetzenfest.stand.";
    private static final int BREITE = 160;
    private static final int RAND = 4;
    private static final int ZEILE = 10;
    /**
     * Width in pixels of the HP bar at the right end of a part row.
     */
    private static final int BALKEN = 36;

    private static Optional<StandAnzeige> anzeige = Optional.empty();

    private StandHud() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(StandAnzeigePayload.TYPE,
                (payload, context) -> anzeige = payload.anzeige());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> anzeige = Optional.empty());
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Schuetzenfest.id("stand_anzeige"), StandHud::zeichnen);
    }

    private static void zeichnen(GuiGraphicsExtractor grafik, DeltaTracker delta) {
        if (anzeige.isEmpty() || !AnzeigeEinstellungen.aktuell().standAnzeige()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        List<Zeile> zeilen = zeilen(anzeige.get());
        // Example: six rows give 8 + 60 = 68 pixels.
        int hoehe = RAND * 2 + zeilen.size() * ZEILE;
        int x = AnzeigeEinstellungen.aktuell().links() ? RAND : grafik.guiWidth() - BREITE - RAND;
        // Centred slightly above the middle and clamped to RAND from the top. Example: a height of
        // 240 with a panel of 68 gives 120 - 34 - 20 = 66.
        int y = Math.max(RAND, grafik.guiHeight() / 2 - hoehe / 2 - 20);
        grafik.fill(x, y, x + BREITE, y + hoehe, 0x90000000);
        int zy = y + RAND;
        for (Zeile z : zeilen) {
            grafik.text(font, z.text().getVisualOrderText(), x + RAND, zy, 0xFFFFFFFF, true);
            if (z.teil() != null) {
                // The bar is right-aligned inside the panel and offset 2 px so the 5 px bar sits
                // within the 10 px row.
                balken(grafik, x + BREITE - RAND - BALKEN, zy + 2, z.teil());
            }
            zy += ZEILE;
        }
    }

    private static void balken(GuiGraphicsExtractor grafik, int x, int y, StandAnzeige.Teil teil) {
        grafik.fill(x, y, x + BALKEN, y + 5, 0xFF303030);
        // The grey track is always drawn. A fallen part, or a max of zero or less, leaves it
        // empty, which also avoids dividing by zero below.
        if (teil.gefallen() || teil.max() <= 0) {
            return;
        }
        // Multiplying before the integer division keeps precision, and the minimum of 1 px keeps a
        // standing part with 0 HP visible. Example: hp 10 of 30 gives 36 * 10 / 30 = 12 px.
        int voll = Math.max(1, BALKEN * teil.hp() / teil.max());
        float anteil = (float) teil.hp() / teil.max();
        // The thresholds are above two thirds (green), above one third (amber), otherwise red. For
        // example, 10/30 is about 0.333, which is above 0.33, so it is amber.
        int farbe = anteil > 0.66f ? 0xFF4CAF50 : anteil > 0.33f ? 0xFFFFC107 : 0xFFF44336;
        grafik.fill(x, y, x + voll, y + 5, farbe);
    }

    private static List<Zeile> zeilen(StandAnzeige stand) {
        List<Zeile> zeilen = new ArrayList<>();
        zeilen.add(new Zeile(Component.translatable(P + "titel").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), null));
        // UNFERTIG returns early, so no queue rows follow. The other states fall through to the
        // queue rows, and any other state shows only the title and the queue.
        switch (stand.lage()) {
            case UNFERTIG -> {
                zeilen.add(new Zeile(Component.translatable(P + "unfertig").withStyle(ChatFormatting.YELLOW), null));
                zeilen.add(new Zeile(Component.translatable(P + "unfertig_tipp").withStyle(ChatFormatting.GRAY), null));
                return zeilen;
            }
            case KEIN_VOGEL -> zeilen.add(new Zeile(Component.translatable(P + "kein_vogel").withStyle(ChatFormatting.YELLOW), null));
            case BEREIT -> {
                zeilen.add(new Zeile(Component.translatable(P + "verbleibend",
                        stand.verbleibend(), stand.teile().size()).withStyle(ChatFormatting.GRAY), null));
                for (StandAnzeige.Teil teil : stand.teile()) {
                    // Parts are listed in the order received. The part whose id matches
                    // naechstesTeil gets the arrow marker.
                    zeilen.add(new Zeile(teilZeile(teil, teil.id().equals(stand.naechstesTeil())), teil));
                }
            }
            default -> {
            }
        }
        zeilen.addAll(aufruf(stand.aufruf()));
        return zeilen;
    }

    private static Component teilZeile(StandAnzeige.Teil teil, boolean dran) {
        Component name = teilName(teil.id());
        if (teil.gefallen()) {
            // A fallen part shows only its struck-through name, with no marker and no HP.
            return Component.literal("  ").append(name.copy().withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH));
        }
        MutableComponent zeile = Component.literal(dran ? "▶ " : "  ").withStyle(ChatFormatting.YELLOW)
                .append(name.copy().withStyle(teil.frei() ? ChatFormatting.WHITE : ChatFormatting.GRAY));
        return zeile.append(Component.literal(" " + teil.hp() + "/" + teil.max()).withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Component teilName(String id) {
        try {
            // An id that vonId rejects with IllegalArgumentException is shown as the raw id
            // instead of a translated name.
            return Component.translatable(VogelTeil.vonId(id).sprachSchluessel());
        } catch (IllegalArgumentException e) {
            return Component.literal(id);
        }
    }

    private static List<Zeile> aufruf(Optional<StandAnzeige.Aufruf> aufruf) {
        List<Zeile> zeilen = new ArrayList<>();
        // Without a queue, a single "free" row replaces all queue rows.
        if (aufruf.isEmpty()) {
            zeilen.add(new Zeile(Component.translatable(P + "frei").withStyle(ChatFormatting.AQUA), null));
            return zeilen;
        }
        StandAnzeige.Aufruf ruf = aufruf.get();
        if (ruf.koenigsschuss()) {
            zeilen.add(new Zeile(Component.translatable(P + "koenigsschuss").withStyle(ChatFormatting.GOLD), null));
        }
        // Being called yourself takes precedence over the named call, and a positive restSekunden
        // selects the timed key variant.
        if (ruf.aufgerufen().isEmpty()) {
            zeilen.add(new Zeile(Component.translatable(P + "niemand").withStyle(ChatFormatting.GRAY), null));
        } else if (ruf.selbstDran()) {
            Component du = ruf.restSekunden() > 0
                    ? Component.translatable(P + "du_dran_zeit", ruf.restSekunden())
                    : Component.translatable(P + "du_dran");
            zeilen.add(new Zeile(du.copy().withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), null));
        } else {
            Component dran = ruf.restSekunden() > 0
                    ? Component.translatable(P + "dran_zeit", ruf.aufgerufen(), ruf.restSekunden())
                    : Component.translatable(P + "dran", ruf.aufgerufen());
            zeilen.add(new Zeile(dran.copy().withStyle(ChatFormatting.WHITE), null));
        }
        // At most three following names are shown. They are numbered from 2 because place 1 is the
        // one currently called.
        int max = Math.min(3, ruf.danach().size());
        for (int i = 0; i < max; i++) {
            zeilen.add(new Zeile(Component.literal("  " + (i + 2) + ". " + ruf.danach().get(i))
                    .withStyle(ChatFormatting.GRAY), null));
        }
        // Example: five waiting names show three, plus a "more" row with the count 2.
        if (ruf.danach().size() > max) {
            zeilen.add(new Zeile(Component.translatable(P + "weitere", ruf.danach().size() - max)
                    .withStyle(ChatFormatting.DARK_GRAY), null));
        }
        return zeilen;
    }

    /**
     * One panel row. teil is null for text-only rows, and a non-null teil makes zeichnen add an HP
     * bar.
     */
    private record Zeile(Component text, StandAnzeige.Teil teil) {
    }
}
