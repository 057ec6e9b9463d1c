/*
 * Holds the villages of a world together with the ausrichter position, the festival start and the
 * last day, and is persisted through CODEC with defaults for missing fields. Every change returns
 * a new register, and the constructor copies the list. dorfBei finds a village by exact centre or
 * seat, while dorfUm searches by distance, first within DORF_RADIUS, then near a seat. gruenden
 * relies on dorfUm to keep new villages out of existing ones.
 */
package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;

/**
 * Alle Doerfer einer Welt.
 */
public record DorfRegister(List<Dorf> doerfer, Optional<BlockPos> ausrichter,
                           long festBeginn, long letzterTag) {

    /**
     * Range around a centre checked by umfasst in dorfUm, and thereby the minimum spacing for
     * gruenden.
     */
    public static final int DORF_RADIUS = 300;

    /** Umkreis um den Sitz eines Dorfes. */
    public static final int SITZ_RADIUS = 32;

    public static final int MAX_DOERFER = 4096;

    /**
     * Empty register; letzterTag uses the same Long.MIN_VALUE as the codec default.
     */
    public static final DorfRegister LEER = new DorfRegister(List.of(),
            Optional.empty(), 0, Long.MIN_VALUE);

    public static final Codec<DorfRegister> CODEC = RecordCodecBuilder.create(i -> i.group(
            Dorf.CODEC.listOf().fieldOf("doerfer").forGetter(DorfRegister::doerfer),
            BlockPos.CODEC.optionalFieldOf("ausrichter").forGetter(DorfRegister::ausrichter),
            Codec.LONG.optionalFieldOf("fest_beginn", 0L).forGetter(DorfRegister::festBeginn),
            Codec.LONG.optionalFieldOf("letzter_tag", Long.MIN_VALUE)
                    .forGetter(DorfRegister::letzterTag)
    ).apply(i, DorfRegister::new));

    /**
     * List.copyOf gives an unmodifiable list and rejects null elements.
     */
    public DorfRegister {
        doerfer = List.copyOf(doerfer);
    }

    /**
     * A match on a centre wins over a match on a seat.
     */
    public Optional<Dorf> dorfBei(BlockPos zentrum) {
        return doerfer.stream().filter(d -> d.zentrum().equals(zentrum)).findFirst()
                .or(() -> doerfer.stream()
                        .filter(d -> d.sitz().filter(zentrum::equals).isPresent()).findFirst());
    }

    /** Das naechste Dorf, in dessen Umkreis die Position liegt, sonst eines, an dessen Sitz sie liegt. */
    public Optional<Dorf> dorfUm(BlockPos pos) {
        return doerfer.stream()
                .filter(d -> d.umfasst(pos, DORF_RADIUS))
                .min(Comparator.comparingDouble(d -> d.zentrum().distSqr(pos)))
                .or(() -> doerfer.stream().filter(d -> d.amSitz(pos, SITZ_RADIUS))
                        .min(Comparator.comparingDouble(d -> d.tisch().distSqr(pos))));
    }

    public Optional<Dorf> ausrichterDorf() {
        return ausrichter.flatMap(this::dorfBei);
    }

    /** Kein neues Dorf im Umkreis eines bestehenden, und hoechstens MAX_DOERFER. */
    public Optional<DorfRegister> gruenden(Dorf dorf) {
        if (doerfer.size() >= MAX_DOERFER || dorfUm(dorf.zentrum()).isPresent()) {
            return Optional.empty();
        }
        var neu = new ArrayList<>(doerfer);
        neu.add(dorf);
        return Optional.of(new DorfRegister(neu, ausrichter, festBeginn, letzterTag));
    }

    /**
     * Also drops the ausrichter when it pointed at this centre.
     */
    public DorfRegister entfernen(BlockPos zentrum) {
        var neu = doerfer.stream().filter(d -> !d.zentrum().equals(zentrum)).toList();
        var a = ausrichter.filter(p -> !p.equals(zentrum));
        return new DorfRegister(neu, a, festBeginn, letzterTag);
    }

    /**
     * Villages with other centres stay as they are.
     */
    public DorfRegister aendern(BlockPos zentrum, UnaryOperator<Dorf> aenderung) {
        var neu = doerfer.stream()
                .map(d -> d.zentrum().equals(zentrum) ? aenderung.apply(d) : d).toList();
        return new DorfRegister(neu, ausrichter, festBeginn, letzterTag);
    }

    /**
     * Stores an immutable copy of the position.
     */
    public DorfRegister mitAusrichter(BlockPos zentrum, long beginn) {
        return new DorfRegister(doerfer, Optional.of(zentrum.immutable()), beginn, letzterTag);
    }

    public DorfRegister ohneAusrichter() {
        return new DorfRegister(doerfer, Optional.empty(), festBeginn, letzterTag);
    }

    public DorfRegister mitLetztemTag(long tag) {
        return new DorfRegister(doerfer, ausrichter, festBeginn, tag);
    }

    /** Das faellige Dorf mit dem fruehesten Termin. */
    public Optional<Dorf> faelliges(long heute) {
        return doerfer.stream().filter(d -> Festkalender.istFaellig(d.termin(), heute))
                .min(Comparator.comparingLong(Dorf::termin));
    }
}
