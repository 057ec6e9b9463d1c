package io.github.galvoto.schuetzenfest.vereinskasse;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.PraesidentMenue;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.AABB;

/**
 * Die Vereinskassen: je Dorf ein Konto, gespeichert als Attachment der Overworld.
 *
 * <p>Einnahmen kommen aus Handel gegen Wertmarken, Spenden, täglichen Beiträgen und dem
 * Festumsatz des Ausrichterdorfes. Ausgaben sind Anschaffungen von Festplatz-Ständen und
 * Freibier; die Preise kommen aus der {@link KassenConfig}.
 */
public final class Vereinskassen {

    /* Schlüssel der Systemnachrichten. */
    public static final String KEIN_GELD = "vereinskasse.schuetzenfest.kein_geld";
    public static final String ANGESCHAFFT = "vereinskasse.schuetzenfest.angeschafft";
    public static final String GESPENDET = "vereinskasse.schuetzenfest.gespendet";
    public static final String ZU_WENIG_MARKEN = "vereinskasse.schuetzenfest.zu_wenig_marken";
    public static final String FREIBIER = "vereinskasse.schuetzenfest.freibier";

    /** Radius des Festgeländes um ein Dorf. */
    public static final int FEST_RADIUS = 364;

    /** Ein Konto im Attachment der Welt, zugeordnet über das Dorfzentrum. */
    record Eintrag(BlockPos zentrum, Konto konto) {
        static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("zentrum").forGetter(Eintrag::zentrum),
            Konto.CODEC.fieldOf("konto").forGetter(Eintrag::konto)
        ).apply(i, Eintrag::new));
    }

    /** Alle Konten der Welt, an der Overworld gespeichert. */
    public static final AttachmentType<List<Eintrag>> KASSEN = AttachmentRegistry.create(
        Schuetzenfest.id("vereinskassen"),
        builder -> builder.persistent(Eintrag.CODEC.listOf()).initializer(List::of)
    );

    /**
     * Counts END_SERVER_TICK calls since the class was loaded. It is not saved, so the second and
     * revenue rhythm starts over whenever the process starts.
     */
    private static long takt;

    private Vereinskassen() {
    }

    /** Kontostand eines Vereins; ein noch ungegründeter hat frisches Startkapital samt Anfangsbesitz. */
    public static Konto konto(MinecraftServer server, BlockPos zentrum) {
        for (Eintrag eintrag : server.overworld().getAttachedOrCreate(KASSEN)) {
            if (eintrag.zentrum().equals(zentrum)) {
                return eintrag.konto();
            }
        }
        KassenConfig.Einstellungen einstellungen = KassenConfig.aktuell();
        // An account that has not been founded is built fresh on every call and is only stored
        // through speichern. Its day is set to yesterday, so the next second of ticks books
        // today's contribution.
        long heute = Schuetzendorf.heute(server);
        return Konto.neu(einstellungen.startkapital(), einstellungen.anfangsbesitz(), heute)
            .mitBeitragTag(heute - 1);
    }

    /** Schreibt ein Konto zurück. */
    public static void speichern(MinecraftServer server, BlockPos zentrum, Konto konto) {
        List<Eintrag> neu = new ArrayList<>();
        for (Eintrag eintrag : server.overworld().getAttachedOrCreate(KASSEN)) {
            // The old entry of this village is dropped, and the new one is added at the end.
            if (!eintrag.zentrum().equals(zentrum)) {
                neu.add(eintrag);
            }
        }
        // The position is copied with immutable() so that a MutableBlockPos passed in cannot later
        // move the key.
        neu.add(new Eintrag(zentrum.immutable(), konto));
        // A new immutable list replaces the attachment value instead of changing the stored list.
        server.overworld().setAttached(KASSEN, List.copyOf(neu));
    }

    /**
     * Bucht auf ein Konto. {@code false}, wenn der Betrag nicht positiv war oder die Ausgabe
     * nicht gedeckt war.
     */
    public static boolean buchen(MinecraftServer server, BlockPos zentrum, Buchungsart art, long betrag) {
        if (betrag <= 0) {
            return false;
        }
        Konto alt = konto(server, zentrum);
        Konto neu = alt.buchen(art, betrag, Schuetzendorf.heute(server));
        // Konto.buchen returns the same instance when it refuses a booking. An unfounded account
        // is only written once a booking succeeds.
        if (neu == alt) {
            return false;
        }
        speichern(server, zentrum, neu);
        return true;
    }

    /**
     * Das Dorf, dem eine Stelle gehört: das Dorf um die Stelle, sonst das erste Dorf, in dessen
     * Festradius sie liegt, sonst das Ausrichterdorf.
     */
    public static Optional<Dorf> dorfAn(MinecraftServer server, BlockPos pos) {
        DorfRegister register = Schuetzendorf.lesen(server);
        // Order matters: the village around the position comes first, then the first village in
        // register order whose festival radius contains it, then the host village. The result is
        // empty only if all three are missing.
        return register.dorfUm(pos)
            .or(() -> register.doerfer().stream().filter(dorf -> dorf.umfasst(pos, FEST_RADIUS)).findFirst())
            .or(register::ausrichterDorf);
    }

    /**
     * Nimmt einen Betrag an einer Stelle ein, die einem Dorf gehört — nur in der Overworld.
     */
    public static void einnehmen(ServerLevel level, BlockPos pos, Buchungsart art, long betrag) {
        // Income counts only in the Overworld. Other dimensions are ignored.
        if (betrag <= 0 || level != level.getServer().overworld()) {
            return;
        }
        dorfAn(level.getServer(), pos).ifPresent(dorf ->
            buchen(level.getServer(), dorf.zentrum(), art, betrag));
    }

    /** Nimmt einen Spielergeldbetrag an seinem Standort ein; Creative-Spieler sind kassenlos. */
    public static void einnehmen(ServerPlayer spieler, Buchungsart art, long betrag) {
        // Players in creative mode never produce income.
        if (!spieler.hasInfiniteMaterials()) {
            einnehmen(spieler.level(), spieler.blockPosition(), art, betrag);
        }
    }

    /** Summe der in Wertmarken bezahlten Handel seit dem letzten Zurücksetzen der Angebote. */
    public static int umsatz(MerchantOffers angebote) {
        int summe = 0;
        for (MerchantOffer angebot : angebote) {
            ItemStack preis = angebot.getCostA();
            // Only trades whose first price is Wertmarken count, and the second price is ignored.
            // For example, 3 uses at 5 marks add 15.
            if (angebot.getUses() > 0 && preis.is(WertmarkenRegister.WERTMARKE)) {
                summe += angebot.getUses() * preis.getCount();
            }
        }
        return summe;
    }

    /** Bucht den Wertmarken-Umsatz eines Händlers ein und setzt seine Angebote zurück. */
    public static void handelAbrechnen(Villager haendler, Buchungsart art) {
        if (haendler.level() instanceof ServerLevel level) {
            einnehmen(level, haendler.blockPosition(), art, umsatz(haendler.getOffers()));
            // Uses are reset after booking so that the same trades are not counted a second time.
            haendler.getOffers().forEach(MerchantOffer::resetUses);
        }
    }

    /**
     * Preis eines Standes für diesen Verein: kostenlos, was er schon besitzt, sonst der
     * Preis aus der Konfiguration.
     */
    public static int preis(Konto konto, Festwiesenplan.Stand stand) {
        return konto.hat(stand) ? 0 : KassenConfig.aktuell().preis(stand);
    }

    /**
     * Schafft die im Plan fehlenden Stände für den Verein des Dorfes {@code zentrum} an und
     * meldet das Ergebnis dem Spieler. {@code false}, wenn das Konto die Kosten nicht deckt.
     */
    public static boolean anschaffen(ServerPlayer spieler, BlockPos zentrum, Festwiesenplan plan) {
        MinecraftServer server = spieler.level().getServer();
        Konto alt = konto(server, zentrum);
        List<Festwiesenplan.Stand> fehlt = alt.fehlend(plan);
        // Nothing is missing, so this counts as success without a message or a save.
        if (fehlt.isEmpty()) {
            return true;
        }
        KassenConfig.Einstellungen einstellungen = KassenConfig.aktuell();
        // This is worked out beforehand so the messages can show the amount. anschaffen uses the
        // same prices.
        long kosten = alt.kosten(plan, einstellungen::preis);
        Konto neu = alt.anschaffen(plan, einstellungen::preis, Schuetzendorf.heute(server));
        // The same instance means the cost was not covered, since at least one stand is missing
        // here.
        if (neu == alt) {
            spieler.sendSystemMessage(
                Component.translatable(KEIN_GELD, kosten, alt.stand()).withStyle(ChatFormatting.RED)
            );
            return false;
        }
        speichern(server, zentrum, neu);
        MutableComponent namen = Component.empty();
        for (int i = 0; i < fehlt.size(); i++) {
            if (i > 0) {
                namen.append(", ");
            }
            namen.append(Component.translatable(fehlt.get(i).sprachSchluessel()));
        }
        spieler.sendSystemMessage(
            Component.translatable(ANGESCHAFFT, namen, kosten, neu.stand()).withStyle(ChatFormatting.GOLD)
        );
        return true;
    }

    /**
     * Müssen Stände gekauft werden, der Plan ohne die noch nicht angeschafften Stände des
     * Vereins von {@code zentrum}; sonst der ganze Plan.
     */
    public static Festwiesenplan nurAngeschafft(MinecraftServer server, BlockPos zentrum, Festwiesenplan plan) {
        return KassenConfig.aktuell().staendeKaufen()
            ? konto(server, zentrum).nurAngeschafft(plan)
            : plan;
    }

    /** Alle 20 Ticks: tägliche Beiträge, während des Festes Festumsatz für das Ausrichterdorf. */
    private static void tick(MinecraftServer server) {
        takt++;
        if (takt % 20 != 0) {
            return;
        }
        KassenConfig.Einstellungen einstellungen = KassenConfig.aktuell();
        ServerLevel level = server.overworld();
        long heute = Schuetzendorf.heute(server);
        // For example, with festumsatzSekunden 30 the revenue is booked every 600 ticks, checked
        // only on the 20-tick steps.
        boolean umsatzTakt = takt % (20L * einstellungen.festumsatzSekunden()) == 0;
        // Only during an active festival does the host village receive revenue. Otherwise no
        // village matches.
        Optional<BlockPos> ausrichter = Festablauf.lesen(server).aktiv()
            ? Schuetzendorf.ausrichter(server) : Optional.empty();

        for (Dorf dorf : Schuetzendorf.lesen(server).doerfer()) {
            Konto konto = konto(server, dorf.zentrum());

            // A gap of several days still books only one contribution.
            if (konto.beitragTag() < heute) {
                // When the centre is not loaded, residents are not counted, and only the base
                // contribution is charged. The contribution counts residents within 300 blocks,
                // the festival revenue within FEST_RADIUS.
                int bewohner = level.isLoaded(dorf.zentrum()) ? bewohner(level, dorf, 300) : 0;
                long beitrag = einstellungen.beitragGrund()
                    + (long) bewohner * einstellungen.beitragJeBewohner();
                // Einmal je Tag; verpasste Tage werden nicht nachgebucht.
                konto = konto.buchen(Buchungsart.BEITRAG, beitrag, heute).mitBeitragTag(heute);
                // The day is saved even when the contribution was 0 and nothing was booked, so a
                // day is never charged twice.
                speichern(server, dorf.zentrum(), konto);
            }

            if (umsatzTakt && ausrichter.filter(dorf.zentrum()::equals).isPresent()
                    && level.isLoaded(dorf.zentrum())) {
                // buchen reads the account again, so it sees the contribution saved above. The
                // local konto is out of date after that save.
                buchen(
                    server, dorf.zentrum(), Buchungsart.FESTUMSATZ,
                    (long) bewohner(level, dorf, FEST_RADIUS) * einstellungen.festumsatzJeBewohner()
                );
            }
        }
    }

    /** Anzahl der Dorfbewohner, die {@link Dorf#umfasst} im gegebenen Radius zum Dorf zählt. */
    private static int bewohner(ServerLevel level, Dorf dorf, int radius) {
        // The box is only a coarse preselection, 32 blocks up and down. umfasst decides precisely.
        AABB bereich = new AABB(dorf.zentrum()).inflate(radius, 32, radius);
        return level.getEntitiesOfClass(Villager.class, bereich,
            villager -> dorf.umfasst(villager.blockPosition(), radius)).size();
    }

    /**
     * Inhalt des Kassenbuchs eines Dorfes für den Client: Summen in Arten-Reihenfolge, die
     * letzten Buchungen und die Standpreise; {@code darfAendern} sagt, ob der Spieler das Dorf
     * verwalten darf.
     */
    public record Kassenbuch(
        BlockPos zentrum,
        String name,
        long stand,
        long[] summen,
        int[] letzteArt,
        long[] letzteBetrag,
        int[] preise,
        int marken,
        int freibierKosten,
        boolean darfAendern
    ) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Kassenbuch> TYPE =
            new CustomPacketPayload.Type<>(Schuetzenfest.id("vereinskasse"));

        /**
         * Writing and reading must keep exactly the same order. Kinds and stands travel as
         * ordinals, so the enum order has to match on both sides. letzteArt and letzteBetrag are
         * parallel arrays of the same length.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Kassenbuch> CODEC = StreamCodec.of(
            (buf, k) -> {
                buf.writeBlockPos(k.zentrum);
                buf.writeUtf(k.name, 256);
                buf.writeVarLong(k.stand);
                buf.writeLongArray(k.summen);
                buf.writeVarIntArray(k.letzteArt);
                buf.writeLongArray(k.letzteBetrag);
                buf.writeVarIntArray(k.preise);
                buf.writeVarInt(k.marken);
                buf.writeVarInt(k.freibierKosten);
                buf.writeBoolean(k.darfAendern);
            },
            buf -> new Kassenbuch(
                buf.readBlockPos(),
                buf.readUtf(256),
                buf.readVarLong(),
                buf.readLongArray(),
                buf.readVarIntArray(),
                buf.readLongArray(),
                buf.readVarIntArray(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean()
            )
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Aktionen im Kassenbuch: Spenden in drei Größen oder Freibier. */
    public enum Art {
        SPENDE_1,
        SPENDE_10,
        SPENDE_64,
        FREIBIER
    }

    /** Klick im Kassenbuch eines Dorfes. */
    public record Aktion(BlockPos zentrum, Art art) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Aktion> TYPE =
            new CustomPacketPayload.Type<>(Schuetzenfest.id("vereinskasse_aktion"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Aktion> CODEC = StreamCodec.of(
            (buf, a) -> {
                buf.writeBlockPos(a.zentrum);
                buf.writeEnum(a.art);
            },
            buf -> new Aktion(buf.readBlockPos(), buf.readEnum(Art.class))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Sendet das Kassenbuch eines Dorfes an den Spieler. */
    public static void oeffnen(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        Konto konto = konto(server, dorf.zentrum());
        Buchungsart[] arten = Buchungsart.values();
        long[] summen = new long[arten.length];
        for (Buchungsart art : arten) {
            // The array is indexed by ordinal, so the client reads the totals in the order of
            // Buchungsart.
            summen[art.ordinal()] = konto.summe(art);
        }
        int n = konto.letzte().size();
        int[] letzteArt = new int[n];
        long[] letzteBetrag = new long[n];
        for (int i = 0; i < n; i++) {
            letzteArt[i] = konto.letzte().get(i).art().ordinal();
            letzteBetrag[i] = konto.letzte().get(i).betrag();
        }
        int[] preise = new int[Festwiesenplan.Stand.values().length];
        for (Festwiesenplan.Stand stand : Festwiesenplan.Stand.values()) {
            preise[stand.ordinal()] = preis(konto, stand);
        }
        ServerPlayNetworking.send(spieler, new Kassenbuch(
            dorf.zentrum(), dorf.name(), konto.stand(), summen, letzteArt, letzteBetrag, preise,
            Wertmarken.zaehle(spieler), freibierKosten(server, dorf), Schuetzendorf.darfAendern(spieler, dorf)
        ));
    }

    /** Spieler in der Overworld, die im Festradius des Dorfes stehen. */
    private static List<ServerPlayer> festgaeste(MinecraftServer server, Dorf dorf) {
        return server.overworld().players().stream()
            .filter(spieler -> dorf.umfasst(spieler.blockPosition(), FEST_RADIUS))
            .toList();
    }

    /** Was das Freibier diesen Verein kostet — je Festgast, mindestens für einen. */
    static int freibierKosten(MinecraftServer server, Dorf dorf) {
        // At least one guest is charged. For example, with 5 per player, no guests cost 5 and 3
        // guests cost 15.
        return Math.max(1, festgaeste(server, dorf).size()) * KassenConfig.aktuell().freibierJeSpieler();
    }

    /** Verarbeitet eine Aktion aus dem Kassenbuch: Spenden oder Freibier. */
    private static void empfangen(Aktion aktion, ServerPlayer spieler) {
        MinecraftServer server = spieler.level().getServer();
        // The position comes from the client. It is only acted on once dorfBei finds a village and
        // the player is within reach of it.
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfBei(aktion.zentrum());
        if (dorf.isEmpty() || !PraesidentMenue.inReichweite(spieler, dorf.get())) {
            return;
        }
        BlockPos zentrum = dorf.get().zentrum();
        switch (aktion.art()) {
            case SPENDE_1, SPENDE_10, SPENDE_64 -> {
                int menge = aktion.art() == Art.SPENDE_1 ? 1 : aktion.art() == Art.SPENDE_10 ? 10 : 64;
                // The marks are taken from the player before the booking. A positive income
                // booking is never refused, so the donation always lands.
                if (!Wertmarken.abbuchen(spieler, menge)) {
                    spieler.sendSystemMessage(
                        Component.translatable(ZU_WENIG_MARKEN, menge).withStyle(ChatFormatting.RED)
                    );
                    // Leaves only the switch. The book is still sent again below.
                    break; // mit altem Stand neu zeichnen
                }
                buchen(server, zentrum, Buchungsart.SPENDE, menge);
                spieler.sendSystemMessage(
                    Component.translatable(GESPENDET, menge, dorf.get().name()).withStyle(ChatFormatting.GREEN)
                );
            }
            case FREIBIER -> freibier(spieler, dorf.get());
        }
        // After every action the current book is sent again so the client shows the new state.
        oeffnen(spieler, dorf.get());
    }

    /**
     * Spendiert Freibier: ein Pils je Festgast, von der Vereinskasse bezahlt. Nur wer das Dorf
     * verwalten darf und genug Geld in der Kasse hat, kann es ausgeben.
     */
    static void freibier(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        // Only free beer needs management rights. Donations only need the reach check in
        // empfangen.
        if (!Schuetzendorf.darfAendern(spieler, dorf)) {
            spieler.sendSystemMessage(
                Component.translatable("dorf.schuetzenfest.keine_rechte").withStyle(ChatFormatting.RED)
            );
            return;
        }
        List<ServerPlayer> gaeste = festgaeste(server, dorf);
        int kosten = freibierKosten(server, dorf);
        // With a price of 0 or less per player, the beer is free and nothing is booked.
        if (kosten > 0 && !buchen(server, dorf.zentrum(), Buchungsart.FREIBIER, kosten)) {
            spieler.sendSystemMessage(
                Component.translatable(KEIN_GELD, kosten, konto(server, dorf.zentrum()).stand())
                    .withStyle(ChatFormatting.RED)
            );
            return;
        }
        Component ansage = Component.translatable(FREIBIER, spieler.getDisplayName(), dorf.name())
            .withStyle(ChatFormatting.GOLD);
        // Each guest receives one Pils, the announcement and a sound at their own position.
        for (ServerPlayer gast : gaeste) {
            Wertmarken.geben(gast, new ItemStack(FestplatzItems.getraenk(Getraenk.PILS)));
            gast.sendSystemMessage(ansage);
            gast.level().playSound(null, gast.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.4F);
        }
    }

    /** Registriert Konfiguration, Pakete und den Kassentakt. */
    public static void register() {
        KassenConfig.register();
        PayloadTypeRegistry.clientboundPlay().register(Kassenbuch.TYPE, Kassenbuch.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Aktion.TYPE, Aktion.CODEC);
        // The receiver runs for every client packet of this type and goes straight to empfangen.
        ServerPlayNetworking.registerGlobalReceiver(Aktion.TYPE, (aktion, context) ->
            empfangen(aktion, context.player())
        );
        ServerTickEvents.END_SERVER_TICK.register(Vereinskassen::tick);
    }
}
