/*
 * Exposes one JSON file as a settings-menu tab, reading it for display and writing changes with
 * rollback. The path comes from the supplier on every call, and neuLaden is the callback that
 * reloads the file into the running server and reports whether the content was accepted. A write
 * goes to a ".neu" sibling that is then moved over the target, after the old file has been copied
 * to a ".vorher" sibling. That copy is restored when neuLaden rejects the new content. Only
 * operators may change the file, and the tab is also offered to the console.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Ein Einstellungsmenü-Reiter, der eine JSON-Datei verwaltet. */
public final class DateiReiter implements Reiter {

    /** Wird gemeldet, wenn der neue Inhalt abgewiesen wurde. */
    public static final String UNGUELTIG = "einstellungen.schuetzenfest.ungueltig";
    /** Wird gemeldet, wenn das Speichern fehlschlug. */
    public static final String NICHT_LESBAR = "einstellungen.schuetzenfest.nicht_lesbar";

    /**
     * Pretty printing keeps the written file readable by hand, and with HTML escaping turned off,
     * characters such as < and = are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final String id;
    private final Supplier<Path> datei;
    /**
     * In schreiben only Boolean.TRUE counts as accepted; false or null is treated as a rejection.
     */
    private final Function<MinecraftServer, Boolean> neuLaden;
    private final Map<String, Grenze> grenzen;

    public DateiReiter(String id, Supplier<Path> datei, Function<MinecraftServer, Boolean> neuLaden,
            Map<String, Grenze> grenzen) {
        this.id = id;
        this.datei = datei;
        this.neuLaden = neuLaden;
        // A copy of the map, so later changes to the caller's map have no effect; Map.copyOf also
        // rejects null keys and values.
        this.grenzen = Map.copyOf(grenzen);
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Map<String, Grenze> grenzen() {
        return grenzen;
    }

    @Override
    public boolean darfAendern(ServerPlayer spieler) {
        return EinstellungenServer.istOperator(spieler);
    }

    @Override
    public JsonObject lesen(ServerPlayer spieler) {
        return lesen(EinstellungenServer.server(spieler));
    }

    @Override
    public boolean konsole() {
        return true;
    }

    @Override
    public Optional<Path> datei() {
        return Optional.of(datei.get());
    }

    @Override
    public JsonObject lesen(MinecraftServer server) {
        Path pfad = datei.get();
        // The reload's result is ignored here; if the file is still missing afterwards, the read
        // below fails and an empty object is returned.
        if (Files.notExists(pfad)) {
            neuLaden.apply(server); // fehlt die Datei, zuerst neu laden
        }
        try (Reader in = Files.newBufferedReader(pfad, StandardCharsets.UTF_8)) {
            // A file whose top-level value is not an object makes getAsJsonObject throw, which the
            // catch below handles.
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException | RuntimeException fehler) {
            Schuetzenfest.LOGGER.warn("{} lässt sich nicht für das Einstellungsmenü lesen: {}",
                    pfad, fehler.getMessage());
            return new JsonObject();
        }
    }

    @Override
    public Optional<Component> schreiben(ServerPlayer spieler, JsonObject neu) {
        return schreiben(EinstellungenServer.server(spieler), neu, spieler.getName().getString());
    }

    @Override
    public Optional<Component> schreiben(MinecraftServer server, JsonObject neu, String wer) {
        Path pfad = datei.get();
        // For example, a file named a.json gets a backup named a.json.vorher in the same
        // directory.
        Path sicherung = pfad.resolveSibling(pfad.getFileName() + ".vorher");
        try {
            Files.createDirectories(pfad.getParent());
            boolean gabEs = Files.exists(pfad);
            if (gabEs) {
                Files.copy(pfad, sicherung, StandardCopyOption.REPLACE_EXISTING);
            }
            // Writing to a sibling file first means a failure during serialisation leaves the
            // target file unchanged.
            Path neuDatei = pfad.resolveSibling(pfad.getFileName() + ".neu");
            try (Writer out = Files.newBufferedWriter(neuDatei, StandardCharsets.UTF_8)) {
                GSON.toJson(neu, out);
            }
            Files.move(neuDatei, pfad, StandardCopyOption.REPLACE_EXISTING);

            // Accepted: the backup is no longer needed, and an empty Optional signals that there
            // is no error message.
            if (Boolean.TRUE.equals(neuLaden.apply(server))) {
                Files.deleteIfExists(sicherung);
                Schuetzenfest.LOGGER.info("{} hat {} im Einstellungsmenü geändert", wer, pfad.getFileName());
                return Optional.empty();
            }
            // Ungültiger Inhalt: den alten Stand auf der Platte wiederherstellen und neu laden.
            if (gabEs) {
                // When there was no old file, deleting the new one restores the state the
                // directory had before the call.
                Files.move(sicherung, pfad, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.deleteIfExists(pfad);
            }
            // Reloads again so the server reflects the restored content; the result of this reload
            // is not checked.
            neuLaden.apply(server);
            return Optional.of(Component.translatable(UNGUELTIG, pfad.getFileName().toString()));
        } catch (IOException | RuntimeException fehler) {
            Schuetzenfest.LOGGER.error("{} konnte nicht gespeichert werden", pfad, fehler);
            return Optional.of(Component.translatable(NICHT_LESBAR, pfad.getFileName().toString()));
        }
    }
}
