/*
 * Receives guide data from the server, keeps the latest copy in a static field and draws it each
 * HUD frame as a small panel beside or above the hotbar. register connects three hooks: the
 * network receiver replaces the stored value, disconnect clears it, and the draw callback is
 * placed before chat. zeichnen fits the arrow, the title's first line and at most two hint lines
 * into a computed width, then paints the background, the colour stripe and the text. hell
 * brightens the feast colour for the arrow when the player is outside the target radius.
 */
package io.github.galvoto.schuetzenfest.client.anzeige;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.Festfuehrer;
import io.github.galvoto.schuetzenfest.anzeige.FestfuehrerAnzeige;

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
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Festführer-Anzeige als Zeilenleiste an der Hotbar: farbiger Randstreifen, weiße Titelzeile mit
 * Pfeil (grün im Zielbereich, sonst aufgehellte Festfarbe) und grauer Klartext-Hinweis.
 */
public final class FestfuehrerHud {

    private static final int RAND = 2;
    private static final int ZEILE = 10;
    private static final int STREIFEN = 2;
    private static final int HOTBAR_HALB = 91;
    private static final int ZWEITHAND = 33;
    private static final int MIN_BREITE = 110;
    private static final int MAX_BREITE = 220;
    private static final int MAX_HINWEIS_ZEILEN = 2;
    private static final int UNTEN = 74;

    /**
     * Written by the network receiver and the disconnect handler and read by the draw callback. It
     * is empty until the first payload arrives, and a payload may itself carry an empty value that
     * hides the panel.
     */
    private static Optional<FestfuehrerAnzeige> anzeige = Optional.empty();

    private FestfuehrerHud() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(FestfuehrerAnzeige.Payload.TYPE,
                (payload, context) -> anzeige = payload.anzeige());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> anzeige = Optional.empty());
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Schuetzenfest.id("festfuehrer"), FestfuehrerHud::zeichnen);
    }

    private static void zeichnen(GuiGraphicsExtractor grafik, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer spieler = mc.player;
        if (anzeige.isEmpty() || spieler == null || !AnzeigeEinstellungen.aktuell().festfuehrer()) {
            return;
        }
        // Bei offenem Chat nicht zeichnen.
        if (mc.gui.screen() instanceof ChatScreen) {
            return;
        }
        FestfuehrerAnzeige daten = anzeige.get();
        Font font = mc.font;

        Component pfeil = daten.ziel()
                .map(ziel -> FestfuehrerAnzeige.pfeilUndEntfernung(
                        ziel.x() - spieler.getX(), ziel.z() - spieler.getZ(), spieler.getYRot(), daten.radius()))
                .orElse(null);

        // Links neben Hotbar und Zweithand-Slot, wenn dort genug Platz ist; sonst mittig über der Hotbar.
        int links = RAND;
        // Space left of the hotbar and off-hand slot. Example: a GUI width of 480 gives 240 - 91 -
        // 33 - 2 = 114, which is at least 110, so the panel goes to the side; a width of 400 gives
        // 74, so it is centred.
        int frei = grafik.guiWidth() / 2 - HOTBAR_HALB - ZWEITHAND - links;
        boolean seitlich = frei >= MIN_BREITE;
        // Maximum text width after subtracting the padding and the stripe. Side case with 114
        // free: min(220, 114) - 4 - 2 = 108. Centred case at width 400: min(220, 396) - 6 = 214.
        int maxBreite = Math.min(MAX_BREITE, seitlich ? frei : grafik.guiWidth() - RAND * 2) - RAND * 2 - STREIFEN;
        int pfeilBreite = pfeil == null ? 0 : font.width(pfeil) + RAND * 2;
        List<FormattedCharSequence> titel = font.split(daten.titel().copy().withStyle(ChatFormatting.WHITE),
                Math.max(20, maxBreite - pfeilBreite));
        // An empty title splits into an empty list, so an empty sequence stands in for it.
        FormattedCharSequence titelZeile = titel.isEmpty() ? FormattedCharSequence.EMPTY : titel.get(0);
        List<FormattedCharSequence> hinweis = font.split(daten.hinweis().copy().withStyle(ChatFormatting.GRAY), maxBreite);
        if (hinweis.size() > MAX_HINWEIS_ZEILEN) {
            // Hint lines beyond the second are dropped.
            hinweis = hinweis.subList(0, MAX_HINWEIS_ZEILEN);
        }
        // The panel shrinks to its widest content rather than always using maxBreite.
        int innen = pfeilBreite + font.width(titelZeile);
        for (FormattedCharSequence zeile : hinweis) {
            innen = Math.max(innen, font.width(zeile));
        }
        int breite = innen + RAND * 2 + STREIFEN;
        // One row for the title plus one per hint line. Example with two hint lines: 10 * 3 + 4 -
        // 1 = 33.
        int hoehe = ZEILE * (1 + hinweis.size()) + RAND * 2 - 1;
        // Seitlich unten links neben der Hotbar, sonst mittig über der Hotbar.
        int x = seitlich ? links : grafik.guiWidth() / 2 - breite / 2;
        // The side panel sits 2 px above the screen bottom. The centred panel keeps 74 px clear of
        // the bottom so it stays above the hotbar.
        int y = seitlich ? grafik.guiHeight() - RAND - hoehe : grafik.guiHeight() - UNTEN - hoehe;

        grafik.fill(x, y, x + breite, y + hoehe, 0x90000000);
        // The feast colour is ORed with full alpha so the stripe is opaque, while the background
        // uses alpha 0x90.
        grafik.fill(x, y, x + STREIFEN, y + hoehe, 0xFF000000 | daten.farbe());

        int tx = x + STREIFEN + RAND;
        int ty = y + RAND;
        if (pfeil != null) {
            // Grün innerhalb des Radius, sonst die aufgehellte Festfarbe.
            int farbe = Festfuehrer.entfernung(daten.ziel().get().x() - spieler.getX(),
                    daten.ziel().get().z() - spieler.getZ()) <= daten.radius()
                    ? 0xFF55FF55 : 0xFF000000 | hell(daten.farbe());
            grafik.text(font, pfeil.getVisualOrderText(), tx, ty, farbe, true);
        }
        grafik.text(font, titelZeile, tx + pfeilBreite, ty, 0xFFFFFFFF, true);
        for (FormattedCharSequence zeile : hinweis) {
            // The row advances before drawing, so the first hint line lands one row below the
            // title.
            ty += ZEILE;
            grafik.text(font, zeile, tx, ty, 0xFFFFFFFF, true);
        }
    }

    /**
     * Aufhellung der Festfarbe für den Pfeil außerhalb des Bereichs. Liegt die höchste Komponente
     * unter 160, wird sie auf 160 angehoben, die anderen proportional; Schwarz wird Mittelgrau.
     */
    static int hell(int rgb) {
        int rot = (rgb >> 16) & 0xFF;
        int gruen = (rgb >> 8) & 0xFF;
        int blau = rgb & 0xFF;
        // Example: 0x402010 has a maximum of 64, so the factor is 2.5 and the result is 160, 80,
        // 40, giving 0xA05028.
        int max = Math.max(rot, Math.max(gruen, blau));
        if (max >= 160) {
            // Already bright enough; only the alpha byte is stripped.
            return rgb & 0xFFFFFF;
        }
        double faktor = max == 0 ? 0 : 160.0 / max;
        // For black the factor is 0 and 160 is added to each channel, giving 0xA0A0A0.
        int zusatz = max == 0 ? 160 : 0;
        return (int) Math.min(255, rot * faktor + zusatz) << 16
                | (int) Math.min(255, gruen * faktor + zusatz) << 8
                | (int) Math.min(255, blau * faktor + zusatz);
    }
}
