package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.farben.Vereinspalette;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festaufbau.Platzsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Das Leben der Schützendörfer: Gründen, Termin vorziehen, Einstellungen,
 * der tägliche Zuzug, die Ansage am Vorabend und der Beginn des Festes.
 * Alles davon liest und schreibt den {@link DorfRegister}, der an der
 * Oberwelt hängt.
 */
public final class Schuetzendorf {
    /** Schlüssel: Ansage am Vorabend des Festes. */
    public static final String ANSAGE_VORABEND = "dorf.schuetzenfest.ansage.vorabend";
    /** Schlüssel: das Fest wurde um einen Tag verschoben. */
    public static final String ANSAGE_VERSCHOBEN = "dorf.schuetzenfest.ansage.verschoben";
    /** Schlüssel: das Fest beginnt. */
    public static final String ANSAGE_BEGINN = "dorf.schuetzenfest.ansage.beginn";
    public static final String GEGRUENDET = "dorf.schuetzenfest.gegruendet";
    public static final String UMGEWANDELT = "dorf.schuetzenfest.umgewandelt";
    public static final String ZU_NAH = "dorf.schuetzenfest.zu_nah";
    public static final String NUR_OBERWELT = "dorf.schuetzenfest.nur_oberwelt";
    /** Schlüssel: das Register nimmt kein weiteres Dorf auf. */
    public static final String ZU_VIELE = "dorf.schuetzenfest.zu_viele";

    /** Waagrechter Abstand, in dem eine Glocke das Dorf als umgewandelt gelten lässt. */
    public static final int GLOCKEN_RADIUS = 32;
    /** Und so weit darüber und darunter. */
    public static final int GLOCKEN_HOEHE = 8;

    /** Alle so viele Ticks werden die Dörfer geprüft. */
    private static final int PRUEF_TAKT = 20;

    /** Das Register hängt an der Oberwelt und wird mit ihr gespeichert. */
    public static final AttachmentType<DorfRegister> REGISTER = AttachmentRegistry.create(
            Schuetzenfest.id("schuetzendoerfer"),
            builder -> builder
                    .persistent(DorfRegister.CODEC)
                    .initializer(() -> DorfRegister.LEER));

    /** Gesetzt, solange {@link #starten} den Festbeginn auslöst; siehe {@link #festGeaendert}. */
    private static boolean starteGerade;

    /** Senkrechter Abstand zum Zentrum, in dem Bewohner gezählt und angesiedelt werden. */
    public static final int ZAEHL_HOEHE = 32;
    /** Waagrechter Abstand zum Zentrum, in dem neue Bewohner erscheinen. */
    public static final int ZUZUG_RADIUS = 24;
    /** So viele Stellen werden je fehlendem Bewohner versucht. */
    static final int ZUZUG_VERSUCHE = 4;
    /** Höchstzahl neuer Bewohner beim Festzuzug. */
    public static final int FESTZUZUG_MAX = 120;

    private Schuetzendorf() {}

    /** Der Festkalender des Dorfes nach seinen Einstellungen. */
    public static Festkalender kalender(Dorf dorf) {
        return dorf.einstellungen().kalender(4);
    }

    /** Ändern darf der Gründer oder ein Spielleiter. */
    public static boolean darfAendern(ServerPlayer spieler, Dorf dorf) {
        // A village without a founder can only be changed by a gamemaster.
        return dorf.gruender().filter(spieler.getUUID()::equals).isPresent()
                || spieler.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static DorfRegister lesen(MinecraftServer server) {
        // On the first read the register is created as DorfRegister.LEER.
        return server.overworld().getAttachedOrCreate(REGISTER);
    }

    /**
     * The old register is read before it is overwritten, because DorfFarben.geaendert needs the
     * previous and the new state. Reading it after setAttached would hand over the new register
     * twice.
     */
    private static void schreiben(MinecraftServer server, DorfRegister register) {
        DorfRegister vorher = lesen(server);
        server.overworld().setAttached(REGISTER, register);
        DorfFarben.geaendert(server, vorher, register);
    }

    /** Der aktuelle Spieltag nach der Uhr der Oberwelt. */
    public static long heute(MinecraftServer server) {
        // Every dimension uses the overworld clock, so all villages share one day.
        return Festkalender.spieltag(server.overworld().getOverworldClockTime());
    }

    /** Das Zentrum des ausrichtenden Dorfes, solange ein Fest läuft. */
    public static Optional<BlockPos> ausrichter(MinecraftServer server) {
        // While no fest is running this is empty, even if the register still holds a host.
        return Festablauf.lesen(server).aktiv() ? lesen(server).ausrichter() : Optional.empty();
    }

    /** Was aus einem Gründungsversuch wurde. */
    public enum Gruendung {
        GEGRUENDET,
        UMGEWANDELT,
        ZU_NAH,
        NUR_OBERWELT,
        /** Der {@link DorfRegister} nimmt kein weiteres Dorf auf. */
        ZU_VIELE;

        public boolean erfolgreich() {
            return this == GEGRUENDET || this == UMGEWANDELT;
        }
    }

    /**
     * Ergebnis einer Gründung.
     *
     * @param dorf Das neue Dorf; bei {@link Gruendung#ZU_NAH} der Nachbar,
     *             sonst bei Absagen {@code null}.
     */
    public record Gruendungsergebnis(Gruendung art, @Nullable Dorf dorf) {
        public Component meldung() {
            return Schuetzendorf.meldung(art, dorf);
        }
    }

    /**
     * Gründet an {@code pos} ein Schützendorf.
     *
     * @param name Wunschname; {@code null} oder nach dem Bereinigen leer
     *             heißt, dass ein Name gewürfelt wird.
     * @param gruender Wer das Dorf gegründet hat, falls bekannt.
     */
    public static Gruendungsergebnis gruenden(
            ServerLevel level, BlockPos pos, @Nullable String name, @Nullable UUID gruender
    ) {
        // Schützendörfer gibt es nur in der Oberwelt.
        if (level.dimension() != Level.OVERWORLD) {
            return new Gruendungsergebnis(Gruendung.NUR_OBERWELT, null);
        }

        MinecraftServer server = level.getServer();
        DorfRegister register = lesen(server);

        // ZU_NAH carries the neighbour so the message can name it.
        Optional<Dorf> nachbar = register.dorfUm(pos);
        if (nachbar.isPresent()) {
            return new Gruendungsergebnis(Gruendung.ZU_NAH, nachbar.get());
        }

        // A null name, or one that is empty after cleaning, gets a random name.
        String n = name == null ? "" : Vereinsname.bereinigen(name);
        if (n.isEmpty()) n = Vereinsname.wuerfeln(ThreadLocalRandom.current());

        Dorf dorf = new Dorf(pos, n, 0L).mitEinstellungen(
                Dorfeinstellungen.STANDARD.mitFarben(Vereinspalette.wuerfeln(ThreadLocalRandom.current()))
        );
        // The settings are set first, because kalender reads them from the dorf.
        dorf = dorf.mitTermin(kalender(dorf).ersterTermin(heute(server), ThreadLocalRandom.current()));
        if (gruender != null) dorf = dorf.mitGruender(gruender);

        // An empty result means the register is full and nothing is written.
        Optional<DorfRegister> neu = register.gruenden(dorf);
        if (neu.isEmpty()) {
            return new Gruendungsergebnis(Gruendung.ZU_VIELE, null);
        }
        schreiben(server, neu.get());
        // The bell check comes after the village is registered and only changes the message. It
        // scans 65 × 17 × 65 = 71,825 positions and skips unloaded ones.
        return new Gruendungsergebnis(hatGlocke(level, pos) ? Gruendung.UMGEWANDELT : Gruendung.GEGRUENDET, dorf);
    }

    /** Steht in geladenen Chunks nahe {@code mitte} eine Glocke? */
    private static boolean hatGlocke(ServerLevel level, BlockPos mitte) {
        for (BlockPos p : BlockPos.betweenClosed(
                mitte.offset(-GLOCKEN_RADIUS, -GLOCKEN_HOEHE, -GLOCKEN_RADIUS),
                mitte.offset(GLOCKEN_RADIUS, GLOCKEN_HOEHE, GLOCKEN_RADIUS)
        )) {
            if (level.isLoaded(p) && level.getBlockState(p).is(Blocks.BELL)) return true;
        }
        return false;
    }

    /** Die Chatmeldung zu einem Gründungsergebnis. */
    public static Component meldung(Gruendung ergebnis, @Nullable Dorf dorf) {
        // NUR_OBERWELT and ZU_VIELE take no name, so null is allowed for them.
        String name = dorf == null ? "" : dorf.name();
        return switch (ergebnis) {
            case GEGRUENDET -> Component.translatable(GEGRUENDET, name).withStyle(ChatFormatting.GREEN);
            case UMGEWANDELT -> Component.translatable(UMGEWANDELT, name).withStyle(ChatFormatting.GREEN);
            case ZU_NAH -> Component.translatable(ZU_NAH, name).withStyle(ChatFormatting.YELLOW);
            case NUR_OBERWELT -> Component.translatable("dorf.schuetzenfest.nur_oberwelt").withStyle(ChatFormatting.YELLOW);
            case ZU_VIELE -> Component.translatable(ZU_VIELE).withStyle(ChatFormatting.YELLOW);
        };
    }

    // ---- Vorziehen

    /**
     * Zieht den Festtermin des Dorfes bei {@code zentrum} vor, bei
     * {@code sofort} auf heute.
     *
     * @return Der neue Termin – oder leer, wenn es kein Dorf gibt, es gerade
     *         ausrichtet oder sich nichts vorziehen lässt.
     */
    public static Optional<Long> vorziehen(MinecraftServer server, BlockPos zentrum, boolean sofort) {
        DorfRegister register = lesen(server);
        Optional<Dorf> dorf = register.dorfBei(zentrum);
        if (dorf.isEmpty()) return Optional.empty();

        // The date of the hosting village cannot be moved.
        if (richtetAus(server, zentrum)) return Optional.empty();

        long heute = heute(server);
        long termin = dorf.get().termin();
        long neu;

        if (sofort) {
            // Liegt der Termin schon bei heute oder davor, gibt es nichts vorzuziehen.
            if (termin <= heute) return Optional.empty();
            neu = heute;
        } else {
            OptionalLong vorgezogen = Festkalender.vorziehen(termin, heute);
            if (vorgezogen.isEmpty()) return Optional.empty();
            neu = vorgezogen.getAsLong();
        }

        schreiben(server, register.aendern(zentrum, d -> d.mitTermin(neu)));
        return Optional.of(neu);
    }

    // ---- Einstellungen

    /**
     * Übernimmt neue Einstellungen und, falls nicht leer, einen neuen Namen
     * für das Dorf bei {@code zentrum}.
     */
    public static void einstellungenAendern(
            MinecraftServer server, BlockPos zentrum, String name, Dorfeinstellungen neu
    ) {
        DorfRegister register = lesen(server);
        long heute = heute(server);
        String n = Vereinsname.bereinigen(name);
        schreiben(server, register.aendern(zentrum, d -> {
            // Ohne neue Farben bleiben die bisherigen erhalten.
            Dorf aktualisiert = d.mitEinstellungen(
                    neu.farben().isEmpty() && !d.einstellungen().farben().isEmpty()
                            ? neu.mitFarben(d.einstellungen().farben().get())
                            : neu
            );
            // Ein leerer Name lässt den bisherigen stehen.
            if (!n.isEmpty()) aktualisiert = aktualisiert.mitName(n);
            // Turning automatic scheduling off drops the date. Turning it on only gives a first
            // date when there is none and the village is not hosting. A hosting village holds
            // Long.MAX_VALUE until festGeaendert assigns its next date at the end of the fest.
            if (!neu.automatisch() && d.einstellungen().automatisch()) {
                // Automatik aus: kein Termin mehr.
                aktualisiert = aktualisiert.mitTermin(Long.MAX_VALUE);
            } else if (neu.automatisch() && !d.hatTermin() && !richtetAus(server, zentrum)) {
                aktualisiert = aktualisiert.mitTermin(kalender(aktualisiert).ersterTermin(heute, ThreadLocalRandom.current()));
            }
            return aktualisiert;
        }));
    }

    /** Der tägliche Zuzug neuer Bewohner. */
    private static void zuzug(ServerLevel level, Dorf dorf) {
        zuziehen(level, dorf, dorf.einstellungen().zuzugJeTag());
    }

    /**
     * Zuzug zum Fest, bis zu {@link #FESTZUZUG_MAX} Bewohner; nichts, wenn
     * das Dorf keinen täglichen Zuzug hat.
     *
     * @return Wie viele tatsächlich eingezogen sind.
     */
    public static int festzuzug(ServerLevel level, Dorf dorf) {
        // A daily intake of 0 also turns off the intake for the fest.
        if (dorf.einstellungen().zuzugJeTag() == 0) return 0;
        return zuziehen(level, dorf, FESTZUZUG_MAX);
    }

    /**
     * Lässt bis zu {@code hoechstens} Dorfbewohner nahe dem Zentrum
     * erscheinen, höchstens so viele, wie zur Zielzahl fehlen.
     *
     * @return Wie viele erschienen sind.
     */
    private static int zuziehen(ServerLevel level, Dorf dorf, int hoechstens) {
        Dorfeinstellungen e = dorf.einstellungen();
        // With the center chunk unloaded nothing is counted or spawned.
        if (hoechstens <= 0 || !level.isLoaded(dorf.zentrum())) return 0;

        // Vorhandene Bewohner im weiten Umkreis zählen.
        int r = 300;
        AABB bereich = new AABB(dorf.zentrum()).inflate(r, ZAEHL_HOEHE, r);
        // The box only narrows the search. Whether a villager counts is decided by umfasst with
        // the same radius.
        int bewohner = level.getEntitiesOfClass(Villager.class, bereich, v -> dorf.umfasst(v.blockPosition(), r)).size();

        // If the village already has as many residents as its target or more, this is zero or
        // negative and the loop below does not run. Example: limit 120, target 30, 25 counted, so
        // 5 new residents with at most 20 tries.
        int neu = Math.min(hoechstens, e.zielBewohner() - bewohner);
        int da = 0;

        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        // Tries are capped at neu times ZUZUG_VERSUCHE, so bad ground cannot loop forever. The
        // loop stops early once neu have appeared.
        for (int versuch = 0; versuch < neu * ZUZUG_VERSUCHE && da < neu; versuch++) {
            // The y offset is 0 because the heightmap lookup below picks the height. nextInt
            // excludes its upper bound, so the square is 49 by 49 blocks around the center.
            BlockPos stelle = dorf.zentrum().offset(
                    zufall.nextInt(-ZUZUG_RADIUS, ZUZUG_RADIUS + 1),
                    0,
                    zufall.nextInt(-ZUZUG_RADIUS, ZUZUG_RADIUS + 1)
            );
            if (!level.isLoaded(stelle)) continue;

            // Nur auf passendem Boden nicht zu weit über oder unter dem Zentrum.
            BlockPos boden = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, stelle);
            if (Math.abs(boden.getY() - dorf.zentrum().getY()) > ZAEHL_HOEHE) continue;
            // The heightmap position is the first free block above the ground, so the ground
            // itself is the block below it.
            if (!bewohnerBoden(level.getBlockState(boden.below()))) continue;

            // spawn returns null when it fails. Only villagers that actually appeared are counted.
            if (EntityTypes.VILLAGER.spawn(level, boden, EntitySpawnReason.NATURAL) != null) {
                da++;
            }
        }

        if (da > 0) {
            Schuetzenfest.LOGGER.debug("{} neue Bewohner in „{}“ ({} vorher)", da, dorf.name(), bewohner);
        }
        return da;
    }

    /** Fester, trockener Boden, der ein Weg oder natürlich ist. */
    public static boolean bewohnerBoden(BlockState unten) {
        return !unten.isAir()
                && unten.getFluidState().isEmpty()
                && (WeltGelaende.istWeg(unten) || Platzsuche.natuerlich(unten, false));
    }

    // ---- Regelmäßige Prüfung

    /** Prüft alle Dörfer: Vereinstische, Tageswechsel, Vorabend und fällige Feste. */
    static void pruefen(MinecraftServer server) {
        ServerLevel level = server.overworld();

        DorfRegister original = lesen(server);
        DorfRegister register = original;

        long heute = heute(server);

        // Ein Dorf ohne seinen Vereinstisch wird aufgelöst.
        for (Dorf d : register.doerfer()) {
            // A table in an unloaded chunk cannot be checked, so the village is kept until its
            // chunk is loaded.
            if (!level.isLoaded(d.tisch())) continue;
            if (!level.getBlockState(d.tisch()).is(DorfInhalte.VEREINSTISCH)) {
                Schuetzenfest.LOGGER.info("Vereinstisch von „{}“ bei {} ist weg, Schützendorf aufgelöst", d.name(), d.tisch());
                register = register.entfernen(d.zentrum());
            }
        }

        Festkalender.Wechsel wechsel = Festkalender.wechsel(register.letzterTag(), heute);
        // The last day moves on with any change of day. Only NEUER_TAG below triggers the intake.
        if (wechsel != Festkalender.Wechsel.GLEICHER_TAG) register = register.mitLetztemTag(heute);

        // The register is only written when something changed. Otherwise DorfFarben.geaendert
        // would run on every check.
        if (!register.equals(original)) schreiben(server, register);

        // Neuer Tag: Zuzug in allen Dörfern.
        if (wechsel == Festkalender.Wechsel.NEUER_TAG) {
            // This uses the register after removals, so dissolved villages get no residents.
            for (Dorf d : register.doerfer()) zuzug(level, d);
        }

        // ---- Vorabend
        for (Dorf d : register.doerfer()) {
            if (d.vorabendGemeldet() || !Festkalender.istVorabend(d.termin(), heute)) continue;
            // With the center unloaded the announcement is not marked and is retried on a later
            // check.
            if (!level.isLoaded(d.zentrum())) continue;

            // Erst vermerken, dann ansagen, damit die Ansage nur einmal kommt.
            register = register.aendern(d.zentrum(), Dorf::vorabendAngesagt);
            schreiben(server, register);

            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE_VORABEND, d.name()).withStyle(ChatFormatting.GOLD), false
            );
            // A failing listener is only logged, so the loop goes on and other villages still get
            // their announcement.
            try {
                DorfEvents.FEST_NAHT.invoker().festNaht(server, d);
            } catch (RuntimeException ex) {
                Schuetzenfest.LOGGER.error("Fehler in einem Listener von FEST_NAHT", ex);
            }
        }

        // ---- Fällige Feste
        // Fällige Dörfer mit ungeladenem Zentrum warten bis morgen.
        DorfRegister vorher = register;
        // The loop runs over the snapshot while register collects the changes.
        for (Dorf d : vorher.doerfer()) {
            if (Festkalender.istFaellig(d.termin(), heute) && !level.isLoaded(d.zentrum())) {
                register = register.aendern(d.zentrum(), x -> x.wartetBis(heute + 1L));
            }
        }
        if (!register.equals(vorher)) schreiben(server, register);

        // At most one fest is started per check.
        Optional<Dorf> faellig = register.faelliges(heute);
        if (faellig.isEmpty()) return;

        Dorf dorf = faellig.get();

        if (Festablauf.lesen(server).aktiv()) {
            // Es läuft schon ein Fest: auf morgen verschieben.
            schreiben(server, register.aendern(dorf.zentrum(), d -> d.mitTermin(heute + 1)));
            server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    ANSAGE_VERSCHOBEN,
                    dorf.name()
            ).withStyle(ChatFormatting.GRAY), false);
            return;
        }

        starten(server, register, dorf, heute);
    }

    static void festwieseSetzen(MinecraftServer server, BlockPos zentrum, Festwiese wiese) {
        schreiben(server, lesen(server).aendern(zentrum, d -> d.mitFestwiese(wiese)));
    }

    static void marktplatzSetzen(MinecraftServer server, BlockPos zentrum, Marktplatz platz) {
        schreiben(server, lesen(server).aendern(zentrum, d -> d.mitMarktplatz(platz)));
    }

    static void sitzSetzen(MinecraftServer server, BlockPos zentrum, BlockPos sitz) {
        schreiben(server, lesen(server).aendern(zentrum, d -> d.mitSitz(sitz)));
    }

    static void hotelSetzen(MinecraftServer server, BlockPos zentrum, Optional<Hotel> hotel) {
        schreiben(server, lesen(server).aendern(zentrum, d -> d.mitHotel(hotel)));
    }

    static boolean richtetAus(MinecraftServer server, BlockPos zentrum) {
        return ausrichter(server).filter(zentrum::equals).isPresent();
    }

    /** Macht das Dorf zum Ausrichter und startet das Fest; scheitert der Start, wird zurückgesetzt. */
    private static void starten(MinecraftServer server, DorfRegister register, Dorf dorf, long heute) {
        // The host and the Long.MAX_VALUE date are written before the transition. That way
        // festGeaendert finds the host, and faelliges cannot pick this village again while its
        // fest is running.
        schreiben(server, register
                .mitAusrichter(dorf.zentrum(), heute)
                .aendern(dorf.zentrum(), d -> d.mitTermin(Long.MAX_VALUE))
        );

        server.getPlayerList().broadcastSystemMessage(Component.translatable(
                ANSAGE_BEGINN,
                dorf.name()
        ).withStyle(ChatFormatting.GOLD), false);

        // Während des Übergangs soll festGeaendert den Ausrichter nicht entfernen.
        starteGerade = true;
        try {
            // An empty result means the fest did not start. The old date is taken from the dorf
            // captured before the write, because the register now holds Long.MAX_VALUE for it.
            if (Festablauf.uebergang(server, Festzustand::starten).isEmpty()) {
                // Start gescheitert: Ausrichter und alten Termin wiederherstellen.
                schreiben(server, lesen(server)
                        .ohneAusrichter()
                        .aendern(dorf.zentrum(), d -> d.mitTermin(dorf.termin()))
                );
                return;
            }
        } finally {
            starteGerade = false;
        }

        ServerLevel level = server.overworld();
        // The fest has already started. Only the bell sound and the decoration need the loaded
        // center.
        if (!level.isLoaded(dorf.zentrum())) return;

        level.playSound(null, dorf.zentrum(), SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2f, 1f);
        Marschschmuck.fertigstellen(level, dorf);
    }

    /** Der nächste Festtag oder, nach dem vierten, das Ende des Festes. */
    public static Optional<Festzustand> naechsterFesttag(Festzustand z) {
        // Example: day 3 goes to day 4, and day 4 ends the fest.
        return z.tag() < 4 ? z.springenZuTag(z.tag() + 1) : z.beenden();
    }

    /** Hält den Ausrichter im Register mit dem Festzustand in Einklang. */
    private static void festGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
        if (!vorher.aktiv() && nachher.aktiv()) {
            // Von starten ausgelöst: der Ausrichter ist gewollt.
            if (starteGerade) return;

            DorfRegister register = lesen(server);
            // Ein Fest, das nicht über ein Dorf gestartet wurde, hat keinen Ausrichter.
            if (register.ausrichter().isPresent()) {
                schreiben(server, register.ohneAusrichter());
            }
            return;
        }

        if (vorher.aktiv() && !nachher.aktiv()) {
            // Fest vorbei: dem Ausrichter den nächsten Termin geben.
            DorfRegister register = lesen(server);
            Optional<Dorf> dorf = register.ausrichterDorf();
            if (dorf.isPresent()) {
                long heute = heute(server);
                // The next date counts from the recorded fest start. With automatic scheduling off
                // the village gets Long.MAX_VALUE, so it gets no date.
                long naechster = dorf.get().einstellungen().automatisch()
                        ? kalender(dorf.get()).naechsterTermin(register.festBeginn(), heute, ThreadLocalRandom.current())
                        : Long.MAX_VALUE;
                register = register.aendern(dorf.get().zentrum(), d -> d.festGefeiert(naechster));
            }
            // The host is cleared on every end of a fest, even when no village was hosting.
            schreiben(server, register.ohneAusrichter());
        }
    }

    /** Meldet die Listener für Festzustand und Servertick an. */
    public static void register() {
        FestEvents.ZUSTAND_GEAENDERT.register(Schuetzendorf::festGeaendert);

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The check runs on ticks 0, 20, 40, and so on.
            if (server.getTickCount() % PRUEF_TAKT == 0) pruefen(server);
        });
    }
}
