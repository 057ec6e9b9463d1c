/*
 * Registers two item data component types: the contents of a tray, and a sip count. Each has a
 * codec used when saving and a stream codec used when syncing to clients. Registration happens
 * when the class is initialized, and the empty register() exists only to force that.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Die Data Components des Festplatzes: der Inhalt eines Tabletts und die
 * Zahl der Schlucke.
 */
public final class FestplatzKomponenten {

    /**
     * Der Inhalt eines Tabletts: welches Getränk darauf steht und wie viele
     * Gläser, höchstens acht.
     */
    public record TablettInhalt(Getraenk sorte, int anzahl) {

        /**
         * PILS is just a placeholder sort here. With a count of 0, leer() reports empty regardless
         * of the sort.
         */
        public static final TablettInhalt LEER = new TablettInhalt(Getraenk.PILS, 0);

        // Die Sorte wird über ihre ID als Text gespeichert.
        private static final Codec<Getraenk> SORTE_CODEC =
            Codec.STRING.xmap(Getraenk::vonId, Getraenk::id);

        /**
         * The save codec limits anzahl to 0 through 8, so a stored 9 fails to decode. The record's
         * constructor itself checks nothing, so in-code values are not limited. The sort is stored
         * under its text ID.
         */
        public static final Codec<TablettInhalt> CODEC = RecordCodecBuilder.create(i -> i.group(
            SORTE_CODEC.fieldOf("sorte").forGetter(TablettInhalt::sorte),
            Codec.intRange(0, 8).fieldOf("anzahl").forGetter(TablettInhalt::anzahl)
        ).apply(i, TablettInhalt::new));

        /**
         * On the network the sort travels as its UTF-8 ID string and is resolved with vonId.
         * VAR_INT applies no range check, so unlike CODEC it accepts any int.
         */
        public static final StreamCodec<ByteBuf, TablettInhalt> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.map(Getraenk::vonId, Getraenk::id), TablettInhalt::sorte,
            ByteBufCodecs.VAR_INT, TablettInhalt::anzahl,
            TablettInhalt::new
        );

        public boolean leer() {
            // The comparison is <= rather than ==, so a negative count also counts as empty.
            return anzahl <= 0;
        }
    }

    /**
     * The component is persistent through CODEC and synced to clients through STREAM_CODEC.
     */
    public static final DataComponentType<TablettInhalt> TABLETT_INHALT = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE, Schuetzenfest.id("tablett_inhalt"),
        DataComponentType.<TablettInhalt>builder()
            .persistent(TablettInhalt.CODEC)
            .networkSynchronized(TablettInhalt.STREAM_CODEC)
            .build()
    );

    /** Die Zahl der Schlucke, 1 bis 8. */
    public static final DataComponentType<Integer> SCHLUCKE = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE, Schuetzenfest.id("schlucke"),
        DataComponentType.<Integer>builder()
            .persistent(Codec.intRange(1, 8))
            .networkSynchronized(ByteBufCodecs.VAR_INT)
            .build()
    );

    private FestplatzKomponenten() {
    }

    /** Erzwingt das Laden. */
    static void register() {
    }
}
