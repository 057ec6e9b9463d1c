/*
 * Holds one village's saved state as an immutable record: its centre, name, festival date,
 * festival count, optional founder, settings and optional places such as the meadow, hotel, seat
 * and market square. CODEC reads and writes it. Every change goes through a method that builds a
 * new record, so callers must keep the returned value. The containment checks compare only X and
 * Z, so height never matters.
 */
package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

/**
 * Die Daten eines Schützendorfs: Zentrum, Name, Festtermin und die zugehörigen Orte.
 */
public record Dorf(BlockPos zentrum, String name, long termin, boolean vorabendGemeldet, int feste,
                   Optional<UUID> gruender, Dorfeinstellungen einstellungen,
                   Optional<Festwiese> festwiese, Optional<Hotel> hotel, boolean hotelVersucht,
                   Optional<BlockPos> sitz, Optional<Marktplatz> marktplatz) {

    /** Sentinel für „noch kein Termin festgelegt”. */
    public static final long KEIN_TERMIN = Long.MAX_VALUE;

    /**
     * Only zentrum, name and termin are required when decoding. Missing flags read as false, a
     * missing count as 0, missing settings as Dorfeinstellungen.STANDARD and missing places as
     * empty, so saved data without these keys still loads.
     */
    public static final Codec<Dorf> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("zentrum").forGetter(Dorf::zentrum),
            Codec.STRING.fieldOf("name").forGetter(Dorf::name),
            Codec.LONG.fieldOf("termin").forGetter(Dorf::termin),
            Codec.BOOL.optionalFieldOf("vorabend_gemeldet", false).forGetter(Dorf::vorabendGemeldet),
            Codec.INT.optionalFieldOf("feste", 0).forGetter(Dorf::feste),
            UUIDUtil.CODEC.optionalFieldOf("gruender").forGetter(Dorf::gruender),
            Dorfeinstellungen.CODEC.optionalFieldOf("einstellungen", Dorfeinstellungen.STANDARD)
                    .forGetter(Dorf::einstellungen),
            Festwiese.CODEC.optionalFieldOf("festwiese").forGetter(Dorf::festwiese),
            Hotel.CODEC.optionalFieldOf("hotel").forGetter(Dorf::hotel),
            Codec.BOOL.optionalFieldOf("hotel_versucht", false).forGetter(Dorf::hotelVersucht),
            BlockPos.CODEC.optionalFieldOf("sitz").forGetter(Dorf::sitz),
            Marktplatz.CODEC.optionalFieldOf("marktplatz").forGetter(Dorf::marktplatz)
    ).apply(i, Dorf::new));

    /** Rand um die Festwiese, der noch zum Festgelände zählt. */
    public static final int GELAENDE_RAND = 96;

    /**
     * Both positions are made immutable so that a mutable BlockPos passed in cannot later shift
     * the stored centre or seat.
     */
    public Dorf {
        zentrum = zentrum.immutable();
        sitz = sitz.map(BlockPos::immutable);
    }

    /** Ein neues Dorf mit Standardwerten. */
    public Dorf(BlockPos zentrum, String name, long termin) {
        // A new village has no evening-before announcement, zero festivals, no founder, default
        // settings, no places and hotelVersucht set to false.
        this(zentrum, name, termin, false, 0, Optional.empty(), Dorfeinstellungen.STANDARD, Optional.empty(), Optional.empty(), false, Optional.empty(), Optional.empty());
    }

    /**
     * Only the exact value KEIN_TERMIN counts as unset; any other value, including 0 or a negative
     * one, counts as a set date.
     */
    public boolean hatTermin() {
        return termin != KEIN_TERMIN;
    }

    /**
     * Clears vorabendGemeldet so the evening-before announcement is due again for the new date,
     * whereas wartetBis sets it to true.
     */
    public Dorf mitTermin(long neuerTermin) {
        return new Dorf(zentrum, name, neuerTermin, false, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    /** Markiert den Vorabend als angesagt. */
    public Dorf vorabendAngesagt() {
        return new Dorf(zentrum, name, termin, true, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    /** Zählt ein gefeiertes Fest und setzt den nächsten Termin. */
    public Dorf festGefeiert(long naechsterTermin) {
        // Besides counting the festival, this clears vorabendGemeldet so the next date gets its
        // own announcement.
        return new Dorf(zentrum, name, naechsterTermin, false, feste + 1, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    public Dorf mitName(String neuerName) {
        return new Dorf(zentrum, neuerName, termin, vorabendGemeldet, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    public Dorf mitGruender(UUID spieler) {
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, Optional.of(spieler), einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    public Dorf mitEinstellungen(Dorfeinstellungen neu) {
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, gruender, neu, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    /** Verschiebt den Termin; der Vorabend gilt dabei als gemeldet. */
    public Dorf wartetBis(long neuerTermin) {
        return new Dorf(zentrum, name, neuerTermin, true, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, marktplatz);
    }

    public Dorf mitFestwiese(Festwiese wiese) {
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, gruender, einstellungen, Optional.of(wiese), hotel, hotelVersucht, sitz, marktplatz);
    }

    /** Setzt das Hotel und merkt, dass die Suche danach versucht wurde. */
    public Dorf mitHotel(Optional<Hotel> neu) {
        // hotelVersucht becomes true even when neu is empty, which records that a search ran
        // without finding a hotel.
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, gruender, einstellungen, festwiese, neu, true, sitz, marktplatz);
    }

    public Dorf mitSitz(BlockPos neu) {
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, Optional.of(neu), marktplatz);
    }

    public Dorf mitMarktplatz(Marktplatz neu) {
        return new Dorf(zentrum, name, termin, vorabendGemeldet, feste, gruender, einstellungen, festwiese, hotel, hotelVersucht, sitz, Optional.of(neu));
    }

    /** Der Sitz des Dorfs, ohne Sitz das Zentrum. */
    public BlockPos tisch() {
        return sitz.orElse(zentrum);
    }

    /** Ob die Position im Radius um den Sitz liegt; ohne Sitz nie. */
    public boolean amSitz(BlockPos pos, int radius) {
        // Without a seat the result is false for every position and radius, unlike tisch, which
        // falls back to the centre.
        if (sitz.isEmpty()) return false;
        // Works in long with squared distances, so large coordinates and radii do not overflow
        // int. For example, seat (0,64,0), pos (3,10,4) and radius 5 give 9+16=25 <= 25, which is
        // true whatever the height.
        long dx = pos.getX() - sitz.get().getX();
        long dz = pos.getZ() - sitz.get().getZ();
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /** Ob die Position im Radius um das Zentrum oder auf dem Festgelände liegt. */
    public boolean umfasst(BlockPos pos, int radius) {
        long dx = pos.getX() - zentrum.getX();
        long dz = pos.getZ() - zentrum.getZ();
        // The festival ground is an alternative, so a position far outside the radius still counts
        // when it lies on the meadow or its border.
        return dx * dx + dz * dz <= (long) radius * radius || aufFestgelaende(pos);
    }

    /** Ob die Position auf der Festwiese samt Rand liegt. */
    public boolean aufFestgelaende(BlockPos pos) {
        // The check is an inclusive box that uses von as the lower and bis as the upper bound,
        // widened by 96 on X and Z. For example, von.x=100 and bis.x=120 accept x from 4 to 216.
        return festwiese.map(w -> pos.getX() >= w.von().getX() - GELAENDE_RAND
                && pos.getX() <= w.bis().getX() + GELAENDE_RAND
                && pos.getZ() >= w.von().getZ() - GELAENDE_RAND
                && pos.getZ() <= w.bis().getZ() + GELAENDE_RAND).orElse(false);
    }
}
