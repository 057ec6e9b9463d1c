package io.github.galvoto.schuetzenfest.kleidung;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.DorfParade;
import io.github.galvoto.schuetzenfest.dorf.DorfUmzug;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.gliederung.Dienstgrad;
import io.github.galvoto.schuetzenfest.mitfeiern.MitfeiernRegeln;
import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Kleider der Dorfbewohnerinnen während des Fests.
 *
 * <p>Ob eine Dorfbewohnerin eine Frau ist, entscheidet {@link MitfeiernRegeln}; ein Teil der
 * Frauen sind Schützinnen und tragen Uniform. Bestimmt wird im Takt von
 * {@link DorfKleidung#TAKT}.
 */
public final class FrauenKleidung {

    /** Die Art des Kleids */
    public enum Kleid {
        DIRNDL, FESTKLEID;

        private static final Kleid[] WERTE = values();

        public static final StreamCodec<ByteBuf, Kleid> STREAM_CODEC =
                ByteBufCodecs.idMapper(i -> i >= 0 && i < WERTE.length ? WERTE[i] : DIRNDL, Enum::ordinal);

        public static final Codec<Kleid> CODEC = Codec.STRING.xmap(
                name -> FESTKLEID.name().equals(name) ? FESTKLEID : DIRNDL, Enum::name);
    }

    /** Das Kleid der Dame - ohne Eintrag: kein Kleid. */
    public static final AttachmentType<Kleid> KLEID = AttachmentRegistry.create(
            Schuetzenfest.id("frauen_kleid"),
            b -> b.persistent(Kleid.CODEC)
                    .syncWith(Kleid.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /** Von 16 Frauen sind so viele Schützinnen. */
    static final int SCHUETZINNEN_VON_16 = 9;

    private FrauenKleidung() {}

    /** Lädt die Klasse, damit das Attachment registriert ist */
    static void register() {
        // Touching the field forces static initialization, which creates the attachment.
        Objects.requireNonNull(KLEID);
    }

    /** Ist diese UUID eine Frau? Entscheidet {@link MitfeiernRegeln#weiblich}. */
    public static boolean frau(UUID id) {
        return MitfeiernRegeln.weiblich(id);
    }

    /** Mit eigenem Namen entscheidet der Vorname, sonst die UUID. */
    public static boolean frau(Villager v) {
        // A custom name decides by the first name alone, even for the president.
        if (v.hasCustomName() && v.getCustomName() != null) {
            return MitfeiernRegeln.frauenname(Dienstgrad.ohnePraefix(v.getCustomName().getString()));
        }
        // Der Präsident ohne eigenen Namen gilt nicht als Frau
        return !Praesident.ist(v) && frau(v.getUUID());
    }

    /**
     * Ist diese Frau eine Schützin? Aus den Bits der UUID, {@link #SCHUETZINNEN_VON_16} von 16 -
     * für jeden Server gleich.
     */
    public static boolean schuetzin(UUID id) {
        // Bits 17–20 of the low half give 0..15, and values 0..8 are Schützinnen. Example: 5 is
        // below 9, so yes. The check uses frau(UUID), not the name.
        return frau(id) && Math.floorMod(id.getLeastSignificantBits() >>> 17, 16) < SCHUETZINNEN_VON_16;
    }

    /** Dirndl oder Festkleid, aus einem Bit der UUID */
    public static Kleid art(UUID id) {
        // Bit 41 of the high half: 0 gives DIRNDL, 1 gives FESTKLEID.
        return (id.getMostSignificantBits() >>> 41 & 1L) == 0 ? Kleid.DIRNDL : Kleid.FESTKLEID;
    }

    /** Eine erwachsene Frau, die weder Schützin noch Präsident ist. */
    public static boolean dame(Villager v) {
        // Because schuetzin uses only the UUID, a woman by name whose UUID is not female is never
        // a Schützin and so counts as a Dame.
        return !v.isBaby() && frau(v) && !schuetzin(v.getUUID()) && !Praesident.ist(v);
    }

    /**
     * Trägt diese Frau ein Kleid?
     *
     * @param partyImZelt im Festzelt wird gefeiert - dann tragen auch Schützinnen ein Kleid
     * @param inUniformUnterwegs mit Festausrüstung oder im Umzug unterwegs - dann kein Kleid
     */
    public static boolean traegtKleid(boolean festLaeuft, boolean erwachsen, boolean frau, boolean schuetzin,
                                      boolean praesident, boolean partyImZelt, boolean inUniformUnterwegs) {
        // Being out with equipment or in a parade overrides a party in the tent.
        if (!festLaeuft || !erwachsen || !frau || inUniformUnterwegs) return false;
        // During a party, Schützinnen and the president also wear a dress.
        return partyImZelt || (!schuetzin && !praesident);
    }

    /** Läuft das Fest gerade in der Phase {@link FestPhase#FESTZELT_ABEND}? */
    public static boolean festzeltAbend(MinecraftServer server) {
        Festzustand z = Festablauf.lesen(server);
        // Needs both a running fest and the FESTZELT_ABEND phase.
        return z.status() == Festzustand.Status.LAEUFT && z.phase() == FestPhase.FESTZELT_ABEND;
    }

    /**
     * @param ausruestung Festausrüstung in der Hand
     * @return das Kleid oder {@code null} für keines
     */
    static Kleid bestimmen(Villager v, boolean festLaeuft, boolean festzeltAbend, boolean ausruestung) {
        UUID id = v.getUUID();
        boolean unterwegs = ausruestung || DorfUmzug.marschiert(v) || DorfParade.marschiert(v);
        boolean kleid = traegtKleid(festLaeuft, !v.isBaby(),
                frau(v), schuetzin(id), Praesident.ist(v), festzeltAbend || Zeltfeier.feiert(v), unterwegs);
        // null means no dress; anwenden then removes the entry.
        return kleid ? art(id) : null;
    }

    static void anwenden(Villager v, Kleid kleid) {
        // Also returns early when both values are null.
        if (v.getAttached(KLEID) == kleid) return;
        if (kleid == null) v.removeAttached(KLEID);
        else v.setAttached(KLEID, kleid);
    }
}
