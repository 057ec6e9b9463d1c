package io.github.galvoto.schuetzenfest.vereinskasse;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Konto eines Vereins: Kassenstand, angeschaffte Festplatz-Stände sowie Buchungen, die
 * {@linkplain Buchungsart nach Art} summiert und zusätzlich in einer kurzen
 * Buchungsliste mitgeführt werden. Anschaffungen bezahlt der Verein von seiner Kasse;
 * Einnahmen und Ausgaben sind nie negativ, nur {@link #stand()} rechnet mit beiden.
 * Das Beitragsdatum merkt sich, für welchen Tag der Verein seinen Beitrag zahlte, ohne sich
 * einen Beitrag doppelt abzubuchen.
 */
public record Konto(
    long stand,
    Set<Festwiesenplan.Stand> angeschafft,
    Map<Buchungsart, Long> summen,
    List<Buchung> letzte,
    long beitragTag
) {

    /** Anzahl der Einträge in der kurzen Buchungsliste. */
    public static final int LETZTE = 12;

    /**
     * The stands are stored as a list and turned back into a set when read. Missing fields fall
     * back to an empty account with beitrag_tag -1.
     */
    public static final Codec<Konto> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.optionalFieldOf("stand", 0L).forGetter(Konto::stand),
        Festwiesenplan.Stand.CODEC.listOf().optionalFieldOf("angeschafft", List.<Festwiesenplan.Stand>of())
            .forGetter((Konto k) -> List.copyOf(k.angeschafft())),
        Codec.unboundedMap(Buchungsart.CODEC, Codec.LONG).optionalFieldOf("summen", Map.<Buchungsart, Long>of())
            .forGetter(Konto::summen),
        Buchung.CODEC.listOf().optionalFieldOf("letzte", List.<Buchung>of()).forGetter(Konto::letzte),
        Codec.LONG.optionalFieldOf("beitrag_tag", -1L).forGetter(Konto::beitragTag)
    ).apply(i, (stand, anschaffungen, summen, letzte, beitragTag) -> new Konto(
        stand,
        anschaffungen.isEmpty() ? Set.of() : EnumSet.copyOf(anschaffungen),
        summen,
        letzte,
        beitragTag
    )));

    public Konto {
        // A negative balance, for example from loaded data, is raised to 0.
        stand = Math.max(0, stand);
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
        // case must be handled before it. The result is an immutable set.
        angeschafft = angeschafft.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(angeschafft));
        summen = Map.copyOf(summen);
        // buchen puts the newest entry first, so cutting to the first LETZTE entries drops the
        // oldest ones.
        letzte = List.copyOf(letzte.size() > LETZTE ? letzte.subList(0, LETZTE) : letzte);
    }

    /**
     * Neues Konto mit den übergebenen Ständen als Anfangsbesitz und {@code tag} als
     * Beitragstag. Ein positives Startkapital wird als {@link Buchungsart#START} gebucht.
     */
    public static Konto neu(long startkapital, Set<Festwiesenplan.Stand> kostenlos, long tag) {
        Konto konto = new Konto(0, kostenlos, Map.of(), List.of(), tag);
        return startkapital > 0 ? konto.buchen(Buchungsart.START, startkapital, tag) : konto;
    }

    /** Ob dieser Stand verfügbar ist, bezahlt oder kostenfrei überhaupt zu vergeben. */
    public boolean hat(Festwiesenplan.Stand stand) {
        return stand.kostenlos() || angeschafft.contains(stand);
    }

    /** Ob das Konto diesen Betrag decken kann. Das Konto darf dabei nie unter null fallen. */
    public boolean kannZahlen(long betrag) {
        // A cost equal to the balance is allowed and leaves exactly 0.
        return betrag <= stand;
    }

    /** Gesamtsumme einer Buchungsart. */
    public long summe(Buchungsart art) {
        return summen.getOrDefault(art, 0L);
    }

    /**
     * Bucht einen Betrag. Einnahmen landen immer auf dem Konto, Ausgaben nur, solange sie
     * gedeckt sind; nicht positive Beträge werden nicht gebucht.
     */
    public Konto buchen(Buchungsart art, long betrag, long tag) {
        // A refused or zero booking returns this exact instance. Vereinskassen detects refusal by
        // comparing identity (neu == alt), so this must never return an equal copy.
        if (betrag <= 0 || !art.einnahme() && betrag > stand) {
            return this;
        }

        Map<Buchungsart, Long> neueSummen = new EnumMap<>(Buchungsart.class);
        neueSummen.putAll(summen);
        // The summed total keeps the full amount, even when the list entry below is merged.
        neueSummen.merge(art, betrag, Long::sum);

        List<Buchung> neueLetzte = new ArrayList<>(letzte.size() + 1);
        // Mehrere Einnahmen gleicher Art an einem Tag werden als eine Buchung geführt. Die Summe bleibt
        // in voller Höhe in den Buchungsarten enthalten.
        Buchung neueBuchung = new Buchung(art, betrag, tag);
        // Only the newest entry is merged, and only for income of the same kind on the same day.
        // For example, FESTUMSATZ 30 and then 20 on one day shows as a single entry of 50. If
        // another entry lies between them, a new line starts.
        if (art.einnahme() && !letzte.isEmpty()
                && letzte.getFirst().art() == art && letzte.getFirst().tag() == tag) {
            neueBuchung = new Buchung(art, letzte.getFirst().betrag() + betrag, tag);
            neueLetzte.add(neueBuchung);
            neueLetzte.addAll(letzte.subList(1, letzte.size()));
        } else {
            neueLetzte.add(neueBuchung);
            neueLetzte.addAll(letzte);
        }

        // The list may hold LETZTE + 1 entries here. The constructor trims the oldest one.
        return new Konto(
            art.einnahme() ? stand + betrag : stand - betrag,
            angeschafft, neueSummen, neueLetzte, beitragTag
        );
    }

    /** Vermerkt, dass der Beitrag für diesen Tag gezahlt wurde. */
    public Konto mitBeitragTag(long tag) {
        return new Konto(stand, angeschafft, summen, letzte, tag);
    }

    /**
     * Alle im Plan benötigten, aber noch nicht angeschafften Stände — je Stand einmal,
     * in Reihenfolge des ersten Vorkommens.
     */
    public List<Festwiesenplan.Stand> fehlend(Festwiesenplan plan) {
        // distinct keeps the first occurrence, so the order follows the plan's slots.
        return plan.plaetze().stream()
            .map(Festwiesenplan.Stellplatz::stand)
            .filter(stand -> !hat(stand))
            .distinct()
            .toList();
    }

    /**
     * Was eine Anschaffung nach der Preisliste kostet. Negative Preise
     * werden zu null.
     */
    public long kosten(Festwiesenplan plan, ToIntFunction<Festwiesenplan.Stand> preis) {
        long summe = 0;
        for (Festwiesenplan.Stand stand : fehlend(plan)) {
            // Prices are ints added into a long. Negative prices count as 0, so a wrong price
            // never lowers the total.
            summe += Math.max(0, preis.applyAsInt(stand));
        }
        return summe;
    }

    /**
     * Schafft alle fehlenden Stände des Plans an und bucht sie. Nur wenn das Konto die
     * ganze Bestellung deckt, wird sie ausgeführt; sonst bleibt alles beim Alten.
     */
    public Konto anschaffen(Festwiesenplan plan, ToIntFunction<Festwiesenplan.Stand> preis, long tag) {
        List<Festwiesenplan.Stand> fehlt = fehlend(plan);
        long kosten = kosten(plan, preis);
        // If nothing is missing, no order is made, even when the cost would be 0.
        if (fehlt.isEmpty() || !kannZahlen(kosten)) {
            return this;
        }

        // If every missing stand is free, nothing is booked, but the stands are still acquired.
        Konto bezahlt = kosten > 0 ? buchen(Buchungsart.ANSCHAFFUNG, kosten, tag) : this;
        Set<Festwiesenplan.Stand> neu = EnumSet.noneOf(Festwiesenplan.Stand.class);
        neu.addAll(angeschafft);
        neu.addAll(fehlt);
        return new Konto(bezahlt.stand, neu, bezahlt.summen, bezahlt.letzte, beitragTag);
    }

    /**
     * Der Festplatzplan ohne die Plätze, deren Stände der Verein noch nicht
     * angeschafft hat.
     */
    public Festwiesenplan nurAngeschafft(Festwiesenplan plan) {
        return new Festwiesenplan(plan.plaetze().stream()
            .filter(platz -> hat(platz.stand()))
            .toList());
    }

    /**
     * Ein Eintrag im Kassenbuch. {@code tag} ist der Spieltag der Buchung; fehlt er beim
     * Einlesen, gilt Tag 0.
     */
    public record Buchung(Buchungsart art, long betrag, long tag) {
        public static final Codec<Buchung> CODEC = RecordCodecBuilder.create(i -> i.group(
            Buchungsart.CODEC.fieldOf("art").forGetter(Buchung::art),
            Codec.LONG.fieldOf("betrag").forGetter(Buchung::betrag),
            Codec.LONG.optionalFieldOf("tag", 0L).forGetter(Buchung::tag)
        ).apply(i, Buchung::new));
    }
}
