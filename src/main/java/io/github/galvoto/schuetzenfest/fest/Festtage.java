/*
 * Slows the overworld clock while a fest is active and restores normal speed afterwards, using a
 * slowdown factor read from a JSON config file. Every TAKT ticks, tick reads the fest state
 * through Festablauf.lesen, derives a target rate with rate, and compares it with the persistent
 * VERLANGSAMT flag and the in-memory gesetzt. setzeRate is the only place here that changes the
 * clock rate, and it records each new rate in gesetzt. neuLaden fills aktuell from the file at
 * server start and whenever the settings tab reloads it.
 */
package io.github.galvoto.schuetzenfest.fest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.DateiReiter;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.Reiter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.WorldClocks;

/**
 * Verlangsamt die Weltuhr der Overworld, solange ein Fest aktiv ist, und
 * stellt sie danach wieder auf normale Geschwindigkeit.
 *
 * <p>Ob die Uhr gerade verlangsamt ist, wird persistent auf der Overworld
 * gemerkt, damit sie auch nach einem Serverneustart wieder zurückgesetzt
 * wird.</p>
 */
public final class Festtage {
    /** Ansage im Chat beim Verlangsamen der Weltuhr (%1$s = Faktor). */
    public static final String ANSAGE = "fest.schuetzenfest.festtage.ansage";

    /** Wie oft Geschwindigkeit und Schalter abgeglichen werden, in Ticks. */
    private static final int TAKT = 20;

    /** Einstellungen der Verlangsamung. */
    public record Einstellungen(int festtagFaktor) {
        /** Größter erlaubter Faktor. */
        public static final int FAKTOR_MAX = 4;
        /** Standard: halbe Geschwindigkeit. */
        public static final Einstellungen STANDARD = new Einstellungen(2);

        public Einstellungen {
            // Out-of-range factors are clamped: 0 becomes 1 (no slowdown) and 9 becomes 4, so
            // neither JSON loading nor setze can store a factor outside 1 to FAKTOR_MAX.
            festtagFaktor = Math.clamp(festtagFaktor, 1, FAKTOR_MAX);
        }
    }

    /** Merker, ob die Weltuhr gerade vom Mod verlangsamt ist. */
    public static final AttachmentType<Boolean> VERLANGSAMT = AttachmentRegistry.create(
            Schuetzenfest.id("festtag_verlangsamt"),
            builder -> builder
                    .persistent(Codec.BOOL)
                    .initializer(() -> false));

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

    /**
     * Zuletzt vom Mod gesetzte Geschwindigkeit.
     * {@code NaN} = seit dem Serverstart noch nichts gesetzt.
     */
    private static float gesetzt = Float.NaN;

    private Festtage() {
    }

    public static Einstellungen aktuell() {
        return aktuell;
    }

    public static void setze(Einstellungen e) {
        aktuell = e;
    }

    /** Soll-Geschwindigkeit des Tages für einen Zustand und Faktor. */
    public static float rate(boolean festAktiv, int faktor) {
        // An active fest with factor 2 gives 0.5 and with factor 4 gives 0.25; an inactive fest or
        // factor 1 always gives normal speed 1.
        return festAktiv && faktor > 1 ? 1f / faktor : 1f;
    }

    private static void tick(MinecraftServer server) {
        // The check runs only on tick counts divisible by 20, such as 0, 20 and 40.
        if (server.getTickCount() % TAKT != 0) return;
        boolean aktiv = Festablauf.lesen(server).aktiv();
        float soll = rate(aktiv, aktuell.festtagFaktor());
        boolean verlangsamt = server.overworld().getAttachedOrCreate(VERLANGSAMT);
        if (soll < 1f) {
            // Nur neu setzen, wenn noch nicht verlangsamt oder die Soll-Geschwindigkeit abweicht.
            if (verlangsamt && soll == gesetzt) return;
            // This line is also reached after a restart while the persisted flag is still true,
            // because gesetzt starts as NaN and NaN equals no float.
            setzeRate(server, soll);
            server.overworld().setAttached(VERLANGSAMT, true);
            // The chat announcement is sent only on the change from normal speed to slowed; a
            // factor change while already slowed updates the rate silently.
            if (!verlangsamt) {
                server.getPlayerList().broadcastSystemMessage(
                        Component.translatable(ANSAGE, aktuell.festtagFaktor()).withStyle(ChatFormatting.GOLD),
                        false);
            }
        } else if (verlangsamt) {
            // Reached only when the flag says slowed, so the clock is left untouched while no fest
            // has slowed it.
            setzeRate(server, 1f);
            server.overworld().setAttached(VERLANGSAMT, false);
        }
    }

    private static void setzeRate(MinecraftServer server, float rate) {
        server.clockManager().setRate(server.registryAccess().getOrThrow(WorldClocks.OVERWORLD), rate);
        // tick compares the next target rate with this value to skip redundant calls.
        gesetzt = rate;
    }

    // --- Konfiguration -----------------------------------------------------

    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("festtage.json");
    }

    public static Einstellungen ausJson(JsonObject json) {
        // A missing key falls back to the standard factor 2. A non-numeric value throws here, and
        // neuLaden catches that exception.
        return new Einstellungen(json.has("festtag_faktor")
                ? json.get("festtag_faktor").getAsInt()
                : Einstellungen.STANDARD.festtagFaktor());
    }

    public static JsonObject alsJson(Einstellungen e) {
        JsonObject json = new JsonObject();
        json.addProperty("festtag_faktor", e.festtagFaktor());
        return json;
    }

    public static boolean neuLaden() {
        Path datei = datei();
        try {
            // On the first run, the standard settings are written as a pretty-printed file and
            // used, and the method reports success.
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Einstellungen.STANDARD), w);
                }
                aktuell = Einstellungen.STANDARD;
                return true;
            }
            try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                aktuell = ausJson(JsonParser.parseReader(r).getAsJsonObject());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            aktuell = Einstellungen.STANDARD;
            return false;
        }
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
        // Resetting gesetzt to NaN makes the next server start apply its rate again instead of
        // trusting a stale value.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> gesetzt = Float.NaN);
        ServerTickEvents.END_SERVER_TICK.register(Festtage::tick);

        // The settings tab edits the same file, calls neuLaden on reload, and bounds
        // festtag_faktor to 1 to FAKTOR_MAX, the same range the constructor clamps to.
        EinstellungenServer.reiterAnmelden(new DateiReiter(
                "festtage",
                Festtage::datei,
                server -> neuLaden(),
                Map.of("festtag_faktor",
                        new Reiter.Grenze(1, Einstellungen.FAKTOR_MAX, 1))));
    }
}
