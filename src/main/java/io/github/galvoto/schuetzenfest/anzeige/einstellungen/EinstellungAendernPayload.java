/*
 * Carries a client's change to one settings tab, made of the tab id, an action name and key/value
 * pairs. The codec bounds string lengths and keeps at most MAX_FELDER entries, so a client cannot
 * make the server build an arbitrarily large map.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Eine vom Client geschickte Änderung an einem Reiter: die Aktion und die
 * geänderten Werte.
 */
public record EinstellungAendernPayload(String reiter, String aktion, Map<String, String> werte)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<EinstellungAendernPayload> TYPE =
            new CustomPacketPayload.Type<>(Schuetzenfest.id("einstellung_aendern"));

    /** Obergrenze der übermittelten Felder. */
    private static final int MAX_FELDER = 128;

    public static final StreamCodec<FriendlyByteBuf, EinstellungAendernPayload> CODEC = StreamCodec
            .of(EinstellungAendernPayload::schreiben, EinstellungAendernPayload::lesen);

    public EinstellungAendernPayload {
        // The map becomes immutable and cannot hold nulls; Map.copyOf does not keep the insertion
        // order that lesen builds.
        werte = Map.copyOf(werte);
    }

    private static void schreiben(FriendlyByteBuf buf, EinstellungAendernPayload p) {
        buf.writeUtf(p.reiter());
        buf.writeUtf(p.aktion());
        buf.writeVarInt(p.werte().size());
        // These writes must match the limits in lesen, which accepts reiter and aktion up to 64
        // characters and keys and values up to 256.
        for (Map.Entry<String, String> eintrag : new ArrayList<>(p.werte().entrySet())) {
            buf.writeUtf(eintrag.getKey());
            buf.writeUtf(eintrag.getValue(), 256);
        }
    }

    private static EinstellungAendernPayload lesen(FriendlyByteBuf buf) {
        // readUtf throws on a longer string, so the whole packet fails to decode.
        String reiter = buf.readUtf(64);
        String aktion = buf.readUtf(64);
        // At most MAX_FELDER entries are kept, whatever count the client sends; the rest are read
        // and discarded.
        int n = buf.readVarInt();
        Map<String, String> werte = new LinkedHashMap<>();
        // Consuming every pair keeps the buffer position correct, and a negative count skips the
        // loop and gives an empty map.
        for (int i = 0; i < n; i++) {
            String schluessel = buf.readUtf(256);
            String wert = buf.readUtf(256);
            // A duplicate key overwrites the earlier value, so the map still holds no more than
            // MAX_FELDER entries.
            if (i < MAX_FELDER) {
                werte.put(schluessel, wert);
            }
        }
        return new EinstellungAendernPayload(reiter, aktion, werte);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
