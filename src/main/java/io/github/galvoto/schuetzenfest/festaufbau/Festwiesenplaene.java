/*
 * Keeps one festival-ground plan per village centre as a persistent list attached to the
 * overworld, and exchanges plans with the client through two payloads: Karte goes to the client
 * and Speichern comes back. oeffnen builds a Karte from the terrain colours of the site, the
 * stored plan or STANDARD, the player's edit right, the club account balance and one price per
 * Stand. empfangen checks an incoming Speichern for village, range, rights, validity and purchase,
 * then stores it, prepares the site and sends a fresh Karte. register must run so that both
 * payload types and the receiver exist.
 */
package io.github.galvoto.schuetzenfest.festaufbau;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.PraesidentMenue;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.vereinskasse.Konto;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Speicher und Übermittlung der Festwiesenpläne.
 * <p>
 * Die Pläne hängen an der Oberwelt und werden je Dorfzentrum gespeichert.
 */
public final class Festwiesenplaene {
    /**
     * Translation keys for the player messages sent after a save, a reset to the standard, or a
     * rejected plan.
     */
    public static final String GESPEICHERT = "festaufbau.schuetzenfest.plan.gespeichert";
    public static final String ZURUECKGESETZT = "festaufbau.schuetzenfest.plan.zurueckgesetzt";
    public static final String UNGUELTIG = "festaufbau.schuetzenfest.plan.ungueltig";

    /** Ein gespeicherter Plan zu einem Dorfzentrum. */
    record Eintrag(BlockPos zentrum, Festwiesenplan plan) {
        /**
         * Stores the centre and the plan under the fields "zentrum" and "plan"; the attachment
         * saves a list of these.
         */
        static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i.group(
                        BlockPos.CODEC.fieldOf("zentrum").forGetter(Eintrag::zentrum),
                        Festwiesenplan.CODEC.fieldOf("plan").forGetter(Eintrag::plan))
                .apply(i, Eintrag::new));
    }

    /**
     * Persistent, so the list is saved with the world; the initializer supplies an empty list, so
     * getAttachedOrCreate always yields a list. The list is never changed in place, only replaced
     * by speichern.
     */
    public static final AttachmentType<List<Eintrag>> PLAENE = AttachmentRegistry.create(
            Schuetzenfest.id("festwiesenplaene"),
            builder -> builder.persistent(Eintrag.CODEC.listOf())
                    .initializer(List::of));

    private Festwiesenplaene() {
    }

    /**
     * Der gespeicherte Plan des Dorfes ohne Halle, falls einer vorhanden ist.
     */
    public static Optional<Festwiesenplan> plan(MinecraftServer server, BlockPos zentrum) {
        // Empty when no plan is stored for this centre or when ohneHalle yields none.
        return gespeichert(server, zentrum).flatMap(Festwiesenplan::ohneHalle);
    }

    /** Der gespeicherte Plan des Dorfes, vervollständigt. */
    static Optional<Festwiesenplan> gespeichert(MinecraftServer server, BlockPos zentrum) {
        // Matches on exact equality of the centre and returns the first hit, completed with
        // vollstaendig(), never the stored value itself.
        for (Eintrag e : server.overworld().getAttachedOrCreate(PLAENE)) {
            if (e.zentrum().equals(zentrum)) {
                return Optional.of(e.plan().vollstaendig());
            }
        }
        return Optional.empty();
    }

    public static void speichern(MinecraftServer server, BlockPos zentrum, Optional<Festwiesenplan> plan) {
        // Rebuilds the list without any entry for this centre, so each centre keeps at most one
        // entry; an empty plan therefore deletes the entry, which is how a reset to the standard
        // works.
        List<Eintrag> neu = new ArrayList<>();
        for (Eintrag e : server.overworld().getAttachedOrCreate(PLAENE)) {
            if (!e.zentrum().equals(zentrum)) {
                neu.add(e);
            }
        }
        // immutable() keeps a mutable position passed by the caller from later changing the stored
        // key.
        plan.ifPresent(p -> neu.add(new Eintrag(zentrum.immutable(), p)));
        server.overworld().setAttached(PLAENE, List.copyOf(neu));
    }

    // region Netz

    /** Die Karte für den Client: Geländefarben der Dorfwiese und der aktuelle Plan. */
    public record Karte(BlockPos zentrum, String name, byte[] farben, Festwiesenplan plan,
                        boolean eigener, boolean darfAendern, long kasse,
                        int[] preise) implements CustomPacketPayload {
        public static final Type<Karte> TYPE = new Type<>(Schuetzenfest.id("festwiesenplan_karte"));
        /**
         * Writer and reader must use the same field order; the name is limited to 256 characters
         * and the colour array to breite() * tiefe() bytes, the size that oeffnen always sends.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Karte> CODEC = StreamCodec.of(
                (buf, k) -> {
                    buf.writeBlockPos(k.zentrum);
                    buf.writeUtf(k.name, 256);
                    buf.writeByteArray(k.farben);
                    k.plan.schreiben(buf);
                    buf.writeBoolean(k.eigener);
                    buf.writeBoolean(k.darfAendern);
                    buf.writeVarLong(k.kasse);
                    buf.writeVarIntArray(k.preise);
                },
                buf -> new Karte(buf.readBlockPos(), buf.readUtf(256),
                        buf.readByteArray(Festwiesenplan.breite() * Festwiesenplan.tiefe()),
                        Festwiesenplan.lesen(buf),
                        buf.readBoolean(), buf.readBoolean(), buf.readVarLong(), buf.readVarIntArray()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Der neue Plan vom Client. */
    public record Speichern(BlockPos zentrum, boolean standard,
                            Festwiesenplan plan) implements CustomPacketPayload {
        public static final Type<Speichern> TYPE = new Type<>(Schuetzenfest.id("festwiesenplan_speichern"));
        /**
         * Centre, standard flag, then plan, in the same order for writing and reading.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Speichern> CODEC = StreamCodec.of(
                (buf, s) -> {
                    buf.writeBlockPos(s.zentrum);
                    buf.writeBoolean(s.standard);
                    s.plan.schreiben(buf);
                },
                buf -> new Speichern(buf.readBlockPos(), buf.readBoolean(), Festwiesenplan.lesen(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Wo die Baustelle steht – die laufende, sonst die auf der Festwiese des Dorfes.
     */
    static Optional<Baustelle> lage(MinecraftServer server, Dorf dorf) {
        // The running site takes precedence; otherwise a site is computed from the village's
        // festwiese, and without either the result is empty.
        return Festaufbau.baustelle(server, dorf.zentrum())
                .or(() -> dorf.festwiese().map(w -> Festaufbau.aufFestwiese(dorf.zentrum(), w)));
    }

    /** Schickt dem Spieler die Karte des Dorfes samt Plan, Kassenstand und Preisen. */
    public static void oeffnen(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        Optional<Festwiesenplan> eigener = gespeichert(server, dorf.zentrum());
        // Without a site location the client gets an array of the same size with every entry 0,
        // the value farben also writes for blocks without a map colour.
        byte[] farben = lage(server, dorf)
                .map(b -> farben(server.overworld(), b))
                .orElseGet(() -> new byte[Festwiesenplan.breite() * Festwiesenplan.tiefe()]);
        Konto konto = Vereinskassen.konto(server, dorf.zentrum());
        // Prices are indexed by Stand ordinal, so the client must read them in the same order.
        int[] preise = new int[Festwiesenplan.Stand.values().length];
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
            preise[s.ordinal()] = Vereinskassen.preis(konto, s);
        }
        // The eigener flag is true only when a plan is stored; otherwise STANDARD is sent in its
        // place.
        ServerPlayNetworking.send(spieler, new Karte(dorf.zentrum(), dorf.name(), farben,
                eigener.orElse(Festwiesenplan.STANDARD), eigener.isPresent(),
                Schuetzendorf.darfAendern(spieler, dorf), konto.stand(), preise));
    }

    /**
     * Die Geländefarben des Platzes als Karte; Höhenunterschiede schattieren wie auf einer Karte.
     */
    static byte[] farben(ServerLevel level, Baustelle b) {
        // Scans site-relative x from -123 to 65 and z from -2 to 128, writing rows with z flipped:
        // x = -123, z = 128 lands at index 0, and x = 65, z = -1 lands at 129 * w + 188.
        int w = Festwiesenplan.breite();
        byte[] farben = new byte[w * Festwiesenplan.tiefe()];
        for (int x = -123; x <= 65; x++) {
            int vorher = Integer.MIN_VALUE;
            for (int z = -2; z <= 128; z++) {
                BlockPos s = Festaufbau.welt(b, x, 0, z);
                // Unloaded chunks are skipped rather than loaded; their cells stay 0, and the
                // reset makes the next loaded block shade as NORMAL.
                if (!level.hasChunk(s.getX() >> 4, s.getZ() >> 4)) {
                    vorher = Integer.MIN_VALUE; // ungeladene Chunks unterbrechen die Schattierung
                    continue;
                }
                // The WORLD_SURFACE height is one above the top block, so subtracting 1 gives the
                // block whose colour is read.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, s.getX(), s.getZ()) - 1;
                if (z >= -1) { // z = -2 liefert nur die Vergleichshöhe für die Schattierung
                    BlockPos p = s.atY(y);
                    MapColor farbe = level.getBlockState(p).getMapColor(level, p);
                    // Shading compares with the previous z step: with vorher 70, y 72 is HIGH, y
                    // 68 is LOW, and y 70 or no previous height is NORMAL.
                    MapColor.Brightness hell = vorher == Integer.MIN_VALUE || y == vorher
                            ? MapColor.Brightness.NORMAL
                            : (y > vorher ? MapColor.Brightness.HIGH : MapColor.Brightness.LOW);
                    farben[(128 - z) * w + (x - -123)] = farbe == MapColor.NONE
                            ? 0 : farbe.getPackedId(hell);
                }
                // Updated on the z = -2 pass as well, so z = -1 already has a height to compare
                // with.
                vorher = y;
            }
        }
        return farben;
    }

    /**
     * The checks run in order (village and range, rights, validity, purchase), and any failure
     * returns before anything is stored, so no step has side effects until all earlier ones have
     * passed.
     */
    private static void empfangen(Speichern s, ServerPlayer spieler) {
        MinecraftServer server = spieler.level().getServer();
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfBei(s.zentrum());
        if (dorf.isEmpty() || !PraesidentMenue.inReichweite(spieler, dorf.get())) {
            // ohne Dorf oder außer Reichweite wird der Plan ohne Meldung verworfen
            return;
        }
        if (!Schuetzendorf.darfAendern(spieler, dorf.get())) {
            spieler.sendSystemMessage(Component.translatable("dorf.schuetzenfest.keine_rechte")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Nur eigene Pläne werden geprüft, der Standard gilt immer
        if (!s.standard() && !s.plan().gueltig()) {
            spieler.sendSystemMessage(Component.translatable(UNGUELTIG).withStyle(ChatFormatting.RED));
            return;
        }
        // Ein eigener Plan wird aus der Vereinskasse angeschafft, bevor er gespeichert wird
        if (!s.standard() && !Vereinskassen.anschaffen(spieler, dorf.get().zentrum(), s.plan())) {
            return;
        }
        // The plan is stored under the centre sent by the client, the same one dorfBei resolved
        // the village by.
        speichern(server, s.zentrum(),
                s.standard() ? Optional.empty() : Optional.of(s.plan()));
        // The site is prepared only if the village has a festwiese, using just the purchased part
        // of the plan, or of STANDARD after a reset.
        dorf.get().festwiese().ifPresent(w -> Festaufbau.platzHerrichten(
                server.overworld(), dorf.get().zentrum(), w,
                Vereinskassen.nurAngeschafft(server, dorf.get().zentrum(),
                        s.standard() ? Festwiesenplan.STANDARD : s.plan())));
        spieler.sendSystemMessage(Component.translatable(s.standard() ? ZURUECKGESETZT : GESPEICHERT)
                .withStyle(ChatFormatting.GREEN));
        oeffnen(spieler, dorf.get()); // Karte mit dem neuen Kontostand erneut senden
    }

    /**
     * Registers Karte for the direction to the client and Speichern for the direction to the
     * server, then routes every received Speichern to empfangen with the sending player.
     */
    static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Karte.TYPE, Karte.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Speichern.TYPE, Speichern.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Speichern.TYPE,
                (s, context) -> empfangen(s, context.player()));
    }

    // endregion
}
