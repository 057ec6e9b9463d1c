/*
 * Sends the server's view of every settings tab to the client: the focused tab id and, for each
 * tab, whether the player may change it, info lines, editable fields with an optional bound, and
 * action names. schreiben and lesen must handle the fields in exactly the same order, because the
 * format has no tags. lesen limits counts to MAX_EINTRAEGE and maps any type index onto an
 * existing Typ constant.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Der Stand aller Reiter, vom Server an den Client geschickt.
 */
public record EinstellungenPayload(String fokus, List<ReiterDaten> reiter) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<EinstellungenPayload> TYPE =
            new CustomPacketPayload.Type<>(Schuetzenfest.id("einstellungen"));

    /** Sicherheitsgrenze gegen übergroße Pakete beim Lesen. */
    public static final int MAX_EINTRAEGE = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, EinstellungenPayload> CODEC = StreamCodec
            .of(EinstellungenPayload::schreiben, EinstellungenPayload::lesen);

    public EinstellungenPayload {
        // List.copyOf makes the lists immutable and rejects null elements, both here and in
        // ReiterDaten.
        reiter = List.copyOf(reiter);
    }

    /** Ein Reiter mit Metadaten, seinen Feldern und der Aktionsliste. */
    public record ReiterDaten(String id, boolean darfAendern, List<Component> info, List<Feld> felder,
            List<String> aktionen) {
        public ReiterDaten {
            info = List.copyOf(info);
            felder = List.copyOf(felder);
            aktionen = List.copyOf(aktionen);
        }
    }

    /**
     * Ein bearbeitbares Feld; nur mit {@code schritt > 0} hat es eine Grenze.
     */
    public record Feld(String pfad, JsonEinstellungen.Typ typ, String wert, int min, int max, int schritt) {
        /** Die Grenze des Feldes, falls {@code schritt} positiv ist. */
        public Optional<Reiter.Grenze> grenze() {
            // For example, min 0, max 100 and schritt 5 give Grenze(0, 100, 5); with schritt 0 or
            // negative the result is empty and min and max are ignored.
            return schritt > 0 ? Optional.of(new Reiter.Grenze(min, max, schritt)) : Optional.empty();
        }
    }

    private static void schreiben(RegistryFriendlyByteBuf buf, EinstellungenPayload p) {
        buf.writeUtf(p.fokus());
        buf.writeVarInt(p.reiter().size());
        for (ReiterDaten r : p.reiter()) {
            buf.writeUtf(r.id());
            buf.writeBoolean(r.darfAendern());
            buf.writeVarInt(r.info().size());
            for (Component zeile : r.info()) {
                ComponentSerialization.STREAM_CODEC.encode(buf, zeile);
            }
            buf.writeVarInt(r.felder().size());
            for (Feld f : r.felder()) {
                buf.writeUtf(f.pfad());
                // The type travels as its ordinal, so reordering the Typ constants changes how
                // existing values are read.
                buf.writeVarInt(f.typ().ordinal());
                buf.writeUtf(f.wert());
                // A negative VarInt takes five bytes but still decodes to the same value.
                buf.writeVarInt(f.min());
                buf.writeVarInt(f.max());
                buf.writeVarInt(f.schritt());
            }
            buf.writeVarInt(r.aktionen().size());
            r.aktionen().forEach(buf::writeUtf);
        }
    }

    private static EinstellungenPayload lesen(RegistryFriendlyByteBuf buf) {
        String fokus = buf.readUtf();
        // Math.min caps the count, and a negative count simply produces no iterations.
        int anzahl = Math.min(MAX_EINTRAEGE, buf.readVarInt());
        List<ReiterDaten> reiter = new ArrayList<>();
        JsonEinstellungen.Typ[] typen = JsonEinstellungen.Typ.values();
        for (int i = 0; i < anzahl; i++) {
            String id = buf.readUtf();
            boolean darf = buf.readBoolean();
            int n = Math.min(MAX_EINTRAEGE, buf.readVarInt());
            List<Component> info = new ArrayList<>();
            for (int j = 0; j < n; j++) {
                info.add(ComponentSerialization.STREAM_CODEC.decode(buf));
            }
            // All fields sent are read, and only the first MAX_EINTRAEGE are kept.
            n = buf.readVarInt();
            List<Feld> felder = new ArrayList<>();
            for (int j = 0; j < n; j++) {
                String pfad = buf.readUtf();
                // floorMod maps any index into range; if Typ had three constants, 4 would give
                // index 1 and -1 would give index 2.
                JsonEinstellungen.Typ typ = typen[Math.floorMod(buf.readVarInt(), typen.length)];
                // Java evaluates arguments left to right, so wert, min, max and schritt are read
                // in the order schreiben wrote them.
                Feld feld = new Feld(pfad, typ, buf.readUtf(),
                        buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
                if (j < MAX_EINTRAEGE) {
                    felder.add(feld);
                }
            }
            // Actions come last in each tab, matching the write order, so the next tab starts
            // right after them.
            n = Math.min(MAX_EINTRAEGE, buf.readVarInt());
            List<String> aktionen = new ArrayList<>();
            for (int j = 0; j < n; j++) {
                aktionen.add(buf.readUtf());
            }
            reiter.add(new ReiterDaten(id, darf, info, felder, aktionen));
        }
        return new EinstellungenPayload(fokus, reiter);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
