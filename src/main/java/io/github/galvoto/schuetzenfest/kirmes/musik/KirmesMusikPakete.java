/*
 * Defines the packets that carry ride music between server and client, and the codecs that write
 * and read them. Lied and Zuweisung are not packets themselves; their codecs sit inside Stand,
 * which sends every song, every ride list and the server time. Setzen carries one Zuweisung back
 * to the server. Oeffnen only names the ride whose menu the client should open.
 */
package io.github.galvoto.schuetzenfest.kirmes.musik;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Die Netzwerkpakete der Kirmesmusik: Lieder und Listen der Fahrgeschäfte.
 */
public final class KirmesMusikPakete {

    /**
     * Limits a song name on the wire; the server cuts longer names down to this length before it
     * builds a Stand.
     */
    private static final int MAX_NAME = 64;

    private KirmesMusikPakete() {
    }

    /** Ein eigenes Lied: Hash, Name, Dauer in Sekunden. */
    public record Lied(String hash, String name, int sekunden) {

        /**
         * Writes hash, name and length in this fixed order and reads them back into the
         * constructor; a hash may be at most 40 characters.
         */
        static final StreamCodec<FriendlyByteBuf, Lied> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(40), KirmesMusikPakete.Lied::hash,
                ByteBufCodecs.stringUtf8(MAX_NAME), KirmesMusikPakete.Lied::name,
                ByteBufCodecs.VAR_INT, KirmesMusikPakete.Lied::sekunden,
                KirmesMusikPakete.Lied::new
        );
    }

    /** Ein Fahrgeschaeft und was es spielt. */
    public record Zuweisung(String fahrgeschaeft, List<String> lieder, boolean eigenesStueck,
                            boolean zufaellig) {

        /**
         * At most 40 songs of at most 40 characters each, the same 40-entry cap the Liste
         * constructor applies, so a full list always fits.
         */
        static final StreamCodec<FriendlyByteBuf, Zuweisung> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), KirmesMusikPakete.Zuweisung::fahrgeschaeft,
                ByteBufCodecs.stringUtf8(40).apply(ByteBufCodecs.list(40)), KirmesMusikPakete.Zuweisung::lieder,
                ByteBufCodecs.BOOL, KirmesMusikPakete.Zuweisung::eigenesStueck,
                ByteBufCodecs.BOOL, KirmesMusikPakete.Zuweisung::zufaellig,
                KirmesMusikPakete.Zuweisung::new
        );

        /** Die Zuweisung als Liste. */
        public KirmesListen.Liste liste() {
            // Going through the Liste constructor drops null or invalid hashes and duplicates and
            // keeps at most 40, so a list received from a client is cleaned before use.
            return new KirmesListen.Liste(lieder, eigenesStueck, zufaellig);
        }

        public static KirmesMusikPakete.Zuweisung von(String fahrgeschaeft, KirmesListen.Liste liste) {
            return new KirmesMusikPakete.Zuweisung(fahrgeschaeft, liste.lieder(), liste.eigenesStueck(), liste.zufaellig());
        }
    }

    /**
     * Der vollständige Stand für die Oberfläche: alle Lieder des Servers, alle
     * Listen, die Server-Zeit und ob der Spieler ändern darf.
     */
    public record Stand(List<Lied> lieder, List<Zuweisung> listen, long serverMillis,
                        boolean darfAendern) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Stand> TYPE = new CustomPacketPayload.Type<>(Schuetzenfest.id("kirmesmusik_stand"));

        /**
         * At most 40 songs, and at most the number of known rides plus 8 lists; the server time
         * goes as a variable-length long.
         */
        public static final StreamCodec<FriendlyByteBuf, Stand> CODEC = StreamCodec.composite(
                Lied.CODEC.apply(ByteBufCodecs.list(40)), KirmesMusikPakete.Stand::lieder,
                Zuweisung.CODEC.apply(ByteBufCodecs.list(KirmesMusik.STUECKE.size() + 8)), KirmesMusikPakete.Stand::listen,
                ByteBufCodecs.VAR_LONG, KirmesMusikPakete.Stand::serverMillis,
                ByteBufCodecs.BOOL, KirmesMusikPakete.Stand::darfAendern,
                KirmesMusikPakete.Stand::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Lässt den Client das Menü öffnen, bei einem Fahrgeschäft oder (leer) ohne. */
    public record Oeffnen(String fahrgeschaeft) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Oeffnen> TYPE = new CustomPacketPayload.Type<>(Schuetzenfest.id("kirmesmusik_oeffnen"));

        /**
         * Sends the bare ride name, at most 64 characters, where an empty string means the menu
         * opens without a ride. cast() widens the codec to FriendlyByteBuf so that map can build
         * the packet.
         */
        public static final StreamCodec<FriendlyByteBuf, Oeffnen> CODEC =
                ByteBufCodecs.stringUtf8(64).<FriendlyByteBuf>cast()
                        .map(Oeffnen::new, KirmesMusikPakete.Oeffnen::fahrgeschaeft);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server, merk dir diese Liste für dieses Fahrgeschäft. */
    public record Setzen(Zuweisung zuweisung) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Setzen> TYPE = new CustomPacketPayload.Type<>(Schuetzenfest.id("kirmesmusik_setzen"));

        /**
         * Reuses the Zuweisung codec unchanged, so the packet is exactly one Zuweisung on the
         * wire.
         */
        public static final StreamCodec<FriendlyByteBuf, Setzen> CODEC =
                Zuweisung.CODEC.map(Setzen::new, KirmesMusikPakete.Setzen::zuweisung);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
