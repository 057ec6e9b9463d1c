/*
 * Defines the data component for the air rifle's current round and registers it with the game's
 * component registry. It stores the remaining shots and hits, saves them with the item stack
 * through CODEC, and sends them to clients through STREAM_CODEC. KirmesItems reads RUNDE when it
 * builds the rifle's default properties, which also loads this class. The empty register() exists
 * to trigger that registration.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Eigene Eigenschaften von Gegenständen. */
public final class KirmesKomponenten {

    private KirmesKomponenten() {}

    /**
     * Der Ladezustand des Luftgewehrs: verbleibende Schüsse und Treffer der Runde.
     */
    public record Runde(int schuss, int treffer) {

        /**
         * Stored values for both fields must lie between 0 and 10. Loading a saved value outside
         * that range makes decoding fail.
         */
        public static final Codec<Runde> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 10).fieldOf("schuss").forGetter(Runde::schuss),
                Codec.intRange(0, 10).fieldOf("treffer").forGetter(Runde::treffer)
        ).apply(i, Runde::new));

        /**
         * Both numbers go over the network as variable-length ints, shots first and hits second.
         * The range check in CODEC is not applied here.
         */
        public static final StreamCodec<ByteBuf, Runde> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Runde::schuss,
                ByteBufCodecs.VAR_INT, Runde::treffer,
                Runde::new
        );

        /** Nach dem Schuss: eine Patrone weniger – und bei einem Treffer einer mehr. */
        public Runde nachSchuss(boolean getroffen) {
            // For example, Runde(3, 1).nachSchuss(true) gives Runde(2, 2). At zero shots, Math.max
            // keeps schuss at 0 instead of going to -1.
            return new Runde(Math.max(0, schuss - 1), getroffen ? treffer + 1 : treffer);
        }
    }

    /**
     * Registered under the mod id "schiessbuden_runde". persistent keeps the value when the stack
     * is saved, and networkSynchronized sends it to clients.
     */
    public static final DataComponentType<Runde> RUNDE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Schuetzenfest.id("schiessbuden_runde"),
            DataComponentType.<Runde>builder()
                    .persistent(Runde.CODEC)
                    .networkSynchronized(Runde.STREAM_CODEC)
                    .build());

    /** Lädt die Klasse und damit die Registrierung. */
    static void register() {}
}
