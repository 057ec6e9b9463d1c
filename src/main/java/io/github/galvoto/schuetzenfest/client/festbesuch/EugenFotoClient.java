/*
 * Client side of a photo trigger. When a FotografEugen.Foto payload arrives, a short tick
 * countdown starts. When it runs out, the main render target is captured and written into the game
 * directory's screenshots folder under a name from EugenRegeln.dateiname. The network receiver and
 * the end-of-tick handler share only the static countdown, and a signal that arrives while a
 * capture is pending is ignored.
 */
package io.github.galvoto.schuetzenfest.client.festbesuch;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festbesuch.EugenRegeln;
import io.github.galvoto.schuetzenfest.festbesuch.FotografEugen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

/** Nimmt auf Eugens Zeichen den eigenen Bildschirm auf und legt ihn im Ordner {@code screenshots} ab. */
public final class EugenFotoClient {

    // Ticks zwischen dem Zeichen und der Aufnahme.
    static final int WARTEN = 2;

    /** Ticks bis zur Aufnahme; -1, solange keine ansteht. */
    private static int countdown = -1;

    private EugenFotoClient() {}

    /**
     * Call this once during client setup: each call adds another tick handler, and each handler
     * decrements the countdown again on every tick.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(FotografEugen.Foto.TYPE,
                (payload, context) -> vorbereiten(context.client()));

        ClientTickEvents.END_CLIENT_TICK.register(EugenFotoClient::tick);
    }

    /** Startet den Countdown, sofern nicht schon einer läuft. */
    private static void vorbereiten(Minecraft client) {
        // Repeated signals during a pending countdown are dropped, so a burst of signals still
        // gives a single photo.
        if (countdown >= 0) {
            return;
        }
        countdown = WARTEN;
    }

    private static void tick(Minecraft client) {
        if (countdown < 0) {
            return;
        }
        // The post-decrement means that with WARTEN = 2 the ticks see 2, 1 and then 0. The capture
        // therefore runs on the third end-of-tick after the signal and leaves countdown at -1,
        // ready for the next signal.
        if (countdown-- > 0) {
            return;
        }

        Path ordner = client.gameDirectory.toPath().resolve("screenshots");
        // The file name comes from the local time of the tick that starts the capture, not the
        // time of saving.
        String datei = EugenRegeln.dateiname(LocalDateTime.now());
        // The captured image goes to speichern, which closes it through the try-with-resources.
        Screenshot.takeScreenshot(client.gameRenderer.mainRenderTarget(), bild -> speichern(client, bild, ordner, datei));
    }

    private static void speichern(Minecraft client, NativeImage bild, Path ordner, String datei) {
        // Das Bild wird in jedem Fall wieder freigegeben
        try (bild) {
            // The folder is created on first use. A failure here or while writing is caught and
            // only logged, so no exception reaches the render callback.
            Files.createDirectories(ordner);
            bild.writeToFile(ordner.resolve(datei));

            // The player can be absent by the time the image is saved; in that case the chat
            // confirmation is skipped, but the file is still written.
            if (client.player != null) {
                client.player.sendSystemMessage(Component.translatable("meldung.schuetzenfest.eugen.gespeichert", datei)
                        .withStyle(ChatFormatting.GRAY));
            }
        } catch (Exception e) {
            Schuetzenfest.LOGGER.warn("Eugens Foto konnte nicht gespeichert werden", e);
        }
    }
}
