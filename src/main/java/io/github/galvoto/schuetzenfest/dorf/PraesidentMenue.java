/*
 * Serves the village president's menu on the server, in both directions. daten gathers a snapshot
 * of one village and oeffnen sends it to the client as a Daten packet. Aktion packets coming back
 * go to empfangen, which looks the village up again by the centre sent with the packet and drops
 * the action if the village is gone or the player is out of reach. It then runs the action and
 * resends fresh menu data, except for actions that open a different menu. register must run first
 * so that both payload types and the receiver exist before anything is sent.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplaene;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.vogelschuss.Schiessliste;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Schiessreihe;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Das Menü des Dorfpräsidenten. Der Server schickt die Menüdaten ({@link Daten}) und führt die
 * Aktionen des Clients ({@link Aktion}) aus: Fest vorziehen, Anmeldung am nächsten Vogel,
 * Einstellungen speichern sowie Umzugsplan, Programm, Festwiese und Vereinskasse öffnen.
 * Sofort-Start und Speichern sind nur Spielern erlaubt, die das Dorf ändern dürfen.
 */
public final class PraesidentMenue {
    private PraesidentMenue() {
    }

    /**
     * These are translation keys for chat replies; VORGEZOGEN and SOFORT take the village name as
     * their argument.
     */
    public static final String VORGEZOGEN = "dorf.schuetzenfest.vorgezogen";
    public static final String NICHT_VORZIEHBAR = "dorf.schuetzenfest.nicht_vorziehbar";
    public static final String GESPEICHERT = "dorf.schuetzenfest.gespeichert";
    public static final String KEINE_RECHTE = "dorf.schuetzenfest.keine_rechte";
    public static final String KEIN_VOGEL = "dorf.schuetzenfest.kein_vogel";
    public static final String SOFORT = "commands.schuetzenfest.dorf.sofort";

    /** Suchradius für den nächsten Vogel bei der Anmeldung. */
    public static final double SCHIESSLISTE_RADIUS = 176.0;

    /** Größter Abstand zum Dorf, aus dem noch Aktionen angenommen werden. */
    public static final int MAX_ABSTAND = 316;

    /** {@code tageBis}, wenn das Fest läuft. */
    public static final int FEST_LAEUFT = -1;
    /** {@code tageBis}, wenn kein Termin ansteht. */
    public static final int KEIN_TERMIN = -2;

    /** Aktionen aus dem Menü. */
    public enum Art {VORZIEHEN, SOFORT, ANMELDEN, BEWERBEN, SPEICHERN, UMZUG_PLANEN, PROGRAMM, FESTWIESE_PLANEN, VEREINSKASSE}

    /** Die Daten fürs Menü. */
    public record Daten(BlockPos zentrum, String name, int tageBis, int festtag, int feste, int bewohner,
                        Dorfeinstellungen einstellungen, boolean darfAendern, long kasse) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Daten> TYPE = new CustomPacketPayload.Type<>(Schuetzenfest.id("praesident_menue"));
        /**
         * The writer and the reader must handle the fields in the same order, so a field added on
         * one side must be added on the other.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Daten> CODEC = StreamCodec.of(
                (buf, d) -> {
                    buf.writeBlockPos(d.zentrum);
                    // The name is limited to 256 characters on both sides, and writing a longer
                    // name fails.
                    buf.writeUtf(d.name, 256);
                    // VarInt also carries the negative sentinels FEST_LAEUFT and KEIN_TERMIN,
                    // though each of them takes five bytes.
                    buf.writeVarInt(d.tageBis);
                    buf.writeVarInt(d.festtag);
                    buf.writeVarInt(d.feste);
                    buf.writeVarInt(d.bewohner);
                    d.einstellungen.schreiben(buf);
                    buf.writeBoolean(d.darfAendern);
                    buf.writeVarLong(d.kasse);
                },
                buf -> new Daten(buf.readBlockPos(), buf.readUtf(256), buf.readVarInt(), buf.readVarInt(),
                        buf.readVarInt(), buf.readVarInt(), Dorfeinstellungen.lesen(buf), buf.readBoolean(),
                        buf.readVarLong()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Eine Aktion aus dem Menü. */
    public record Aktion(BlockPos zentrum, Art art, String name, Dorfeinstellungen einstellungen) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Aktion> TYPE = new CustomPacketPayload.Type<>(Schuetzenfest.id("praesident_aktion"));
        /**
         * The field order must match the reader below, and writeEnum sends Art by its ordinal, so
         * reordering the constants changes what a received packet means.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Aktion> CODEC = StreamCodec.of(
                (buf, aktion) -> {
                    buf.writeBlockPos(aktion.zentrum);
                    buf.writeEnum(aktion.art);
                    buf.writeUtf(aktion.name, 256);
                    aktion.einstellungen.schreiben(buf);
                },
                buf -> new Aktion(buf.readBlockPos(), buf.readEnum(Art.class), buf.readUtf(256),
                        Dorfeinstellungen.lesen(buf)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Schickt dem Spieler die Menüdaten des Dorfes. */
    public static void oeffnen(ServerPlayer spieler, Dorf dorf) {
        // This needs Daten.TYPE to have been registered by register beforehand.
        ServerPlayNetworking.send(spieler, daten(spieler, dorf));
    }

    /** Stellt die Menüdaten für das Dorf zusammen. */
    static Daten daten(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        Festzustand fest = Festablauf.lesen(server);
        int tageBis;
        // A running festival counts as FEST_LAEUFT only when this village is the host; while
        // another village holds its festival, this one falls through to its own date.
        if (fest.aktiv() && Schuetzendorf.ausrichter(server).filter(dorf.zentrum()::equals).isPresent()) {
            tageBis = FEST_LAEUFT;
        } else if (!dorf.hatTermin()) {
            tageBis = KEIN_TERMIN;
        } else {
            // The long day count is clamped so that a very distant date cannot wrap to a negative
            // int and read as a sentinel; a date three days away simply yields 3.
            tageBis = (int) Math.min(Integer.MAX_VALUE, Festkalender.tageBis(dorf.termin(), Schuetzendorf.heute(server)));
        }
        // festtag comes from the global festival state even when this village is not hosting.
        return new Daten(dorf.zentrum(), dorf.name(), tageBis, fest.tag(), dorf.feste(), bewohner(server, dorf),
                dorf.einstellungen(), Schuetzendorf.darfAendern(spieler, dorf),
                Vereinskassen.konto(server, dorf.zentrum()).stand());
    }

    /** Zählt die Dorfbewohner im Dorf; 0, wenn das Dorfzentrum nicht geladen ist. */
    private static int bewohner(MinecraftServer server, Dorf dorf) {
        // Only the overworld is searched, and an unloaded centre short-circuits to 0 instead of
        // querying entities there.
        ServerLevel level = server.overworld();
        if (!level.isLoaded(dorf.zentrum()))
            return 0;
        int r = 300;
        // The box is a coarse filter of 300 blocks horizontally and 32 vertically, which umfasst
        // then refines. A villager 250 blocks east but 40 blocks up lies outside the box and is
        // not counted.
        AABB bereich = new AABB(dorf.zentrum()).inflate(r, 32, r);
        return level.getEntitiesOfClass(Villager.class, bereich, v -> dorf.umfasst(v.blockPosition(), r)).size();
    }

    /** Führt eine Aktion aus dem Menü aus, wenn der Spieler in Reichweite des Dorfes ist. */
    private static void empfangen(Aktion aktion, ServerPlayer spieler) {
        MinecraftServer server = spieler.level().getServer();
        // The centre comes from the client, so an unknown centre ends the call silently with no
        // reply and no menu.
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfBei(aktion.zentrum());
        if (dorf.isEmpty() || !inReichweite(spieler, dorf.get()))
            return;
        switch (aktion.art()) {
            case VORZIEHEN -> {
                // VORZIEHEN passes false and needs no edit right, while SOFORT passes true behind
                // the darfAendern check; success is judged only by whether the Optional holds a
                // value.
                boolean ok = Schuetzendorf.vorziehen(server, aktion.zentrum(), false).isPresent();
                spieler.sendSystemMessage(ok
                        ? Component.translatable(VORGEZOGEN, dorf.get().name()).withStyle(ChatFormatting.GREEN)
                        : Component.translatable(NICHT_VORZIEHBAR).withStyle(ChatFormatting.GRAY));
            }
            case SOFORT -> {
                if (!Schuetzendorf.darfAendern(spieler, dorf.get())) {
                    spieler.sendSystemMessage(Component.translatable(KEINE_RECHTE).withStyle(ChatFormatting.RED));
                    // Returning here also skips resending the menu.
                    return;
                }
                boolean ok = Schuetzendorf.vorziehen(server, aktion.zentrum(), true).isPresent();
                spieler.sendSystemMessage(ok
                        ? Component.translatable(SOFORT, dorf.get().name()).withStyle(ChatFormatting.GREEN)
                        : Component.translatable(NICHT_VORZIEHBAR).withStyle(ChatFormatting.GRAY));
            }
            // Both kinds share one path, and the boolean decides whether the player joins as a
            // shooter or as an applicant.
            case ANMELDEN, BEWERBEN -> anmelden(spieler, aktion.zentrum(), aktion.art() == Art.BEWERBEN);
            case SPEICHERN -> {
                if (!Schuetzendorf.darfAendern(spieler, dorf.get())) {
                    spieler.sendSystemMessage(Component.translatable(KEINE_RECHTE).withStyle(ChatFormatting.RED));
                    return;
                }
                // The name and the settings are taken as sent in the packet and applied to the
                // village at the packet's centre.
                Schuetzendorf.einstellungenAendern(server, aktion.zentrum(), aktion.name(), aktion.einstellungen());
                spieler.sendSystemMessage(Component.translatable(GESPEICHERT).withStyle(ChatFormatting.GREEN));
            }
            case UMZUG_PLANEN -> {
                UmzugsplanMenue.oeffnen(spieler, dorf.get());
                return;                                 // eigenes Menü, dieses nicht neu öffnen
            }
            case PROGRAMM -> {
                Programmheft.oeffnen(spieler, dorf.get());
                return;                                 // eigenes Menü, dieses nicht neu öffnen
            }
            case FESTWIESE_PLANEN -> {
                Festwiesenplaene.oeffnen(spieler, dorf.get());
                return;                                 // eigenes Menü, dieses nicht neu öffnen
            }
            case VEREINSKASSE -> {
                Vereinskassen.oeffnen(spieler, dorf.get());
                return;                                 // eigenes Menü, dieses nicht neu öffnen
            }
        }
        // The village is read again after the action so that a rename or changed settings appear
        // at once; if the village no longer exists, nothing is sent.
        Schuetzendorf.lesen(server).dorfBei(aktion.zentrum()).ifPresent(d -> oeffnen(spieler, d)); // Menü mit frischen Daten neu öffnen
    }

    /** Meldet den Spieler am nächsten Vogel des Dorfes an, als Schütze oder als Bewerber. */
    private static void anmelden(ServerPlayer spieler, BlockPos zentrum, boolean bewerber) {
        // The nearest bird is searched for within SCHIESSLISTE_RADIUS of the village centre, not
        // of the player, and always in the overworld.
        Optional<Schiessreihe.Anmeldung> ergebnis = Schiessliste.anmeldenAmNaechstenVogel(
                spieler.level().getServer().overworld(), zentrum, SCHIESSLISTE_RADIUS, spieler, bewerber);
        if (ergebnis.isEmpty()) {
            spieler.sendSystemMessage(Component.translatable(KEIN_VOGEL).withStyle(ChatFormatting.GRAY));
            return;
        }
        // An empty result was handled above, so each outcome here maps to one key. For an
        // applicant, SCHON_DA reuses the same key as NEU.
        String schluessel = switch (ergebnis.get()) {
            case NEU -> bewerber ? "befehl.schuetzenfest.schiessliste.angemeldet_bewerber"
                    : "befehl.schuetzenfest.schiessliste.angemeldet";
            case SCHON_DA -> bewerber ? "befehl.schuetzenfest.schiessliste.angemeldet_bewerber"
                    : "befehl.schuetzenfest.schiessliste.schon_angemeldet";
            case BEWERBUNG_GESCHLOSSEN -> "befehl.schuetzenfest.schiessliste.bewerbung_geschlossen";
            case RUF_ZU_GERING -> "befehl.schuetzenfest.schiessliste.ruf_zu_gering";
        };
        spieler.sendSystemMessage(Component.translatable(schluessel).withStyle(ChatFormatting.GREEN));
    }

    /** Ob der Spieler auf der Oberwelt im Dorf oder nahe an dessen Sitz ist. */
    public static boolean inReichweite(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        BlockPos pos = spieler.blockPosition();
        // The level is compared by reference, so a player in any other dimension is never in
        // reach. Otherwise the player is accepted within MAX_ABSTAND as judged by umfasst, or
        // within 48 blocks of the village seat.
        return spieler.level() == server.overworld()
                && (dorf.umfasst(pos, MAX_ABSTAND) || dorf.amSitz(pos, 48));
    }

    /** Meldet die Pakete und den Empfänger für Aktionen an. */
    public static void register() {
        // Daten only travels to the client and Aktion only to the server, so each is registered in
        // its own direction.
        PayloadTypeRegistry.clientboundPlay().register(Daten.TYPE, Daten.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Aktion.TYPE, Aktion.CODEC);
        // The global receiver hands every Aktion, from any player, to empfangen, which does its
        // own checks for reach and rights.
        ServerPlayNetworking.registerGlobalReceiver(Aktion.TYPE,
                (aktion, context) -> PraesidentMenue.empfangen(aktion, context.player()));
    }
}
