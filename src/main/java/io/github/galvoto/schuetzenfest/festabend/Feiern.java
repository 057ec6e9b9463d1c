package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzEvents;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Stueck;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Die laufenden Feiern je DJ-Pult: Licht im Zelt, Musik über die Lautsprecheranlage, Stimmung,
 * Schunkeln und Polonaise. Eine Feier lebt, solange ihr Pult an ist, und wird im Sekundentakt
 * des Pults nachgeführt.
 */
public final class Feiern {

    private Feiern() {}

    /** Halbe Kantenlänge des Saals um das Pult. */
    public static final int RADIUS = 16;
    /** Wie weit unter dem Pult gesucht wird und wie hoch darüber Boxen noch zählen. */
    public static final int HOEHE = 8;
    /** Wie weit Zeltlichter und Boxen um das Pult gesucht werden. */
    public static final int ZELTLICHT_RADIUS = 44;
    /** Wie hoch über dem Pult Lichter noch gesucht werden. */
    public static final int LICHT_HOEHE = 16;
    /** Wie oft das Pult seine Lichter und Boxen neu sucht (30 s). */
    public static final int SCAN_TICKS = 600;
    /** Wie viele Boxen ein Stück gleichzeitig spielen. */
    public static final int MAX_LAUTSPRECHER = 4;
    /**
     * Used for the band's pieces too, through PARTYMUSIK_LAUTSTAERKE.
     */
    private static final float EIGENER_TITEL_LAUTSTAERKE = 3.0F;
    /** Lautstärke der Kapellen-Stücke am Pult. */
    static final float PARTYMUSIK_LAUTSTAERKE = EIGENER_TITEL_LAUTSTAERKE;

    /** Bis wohin die Anlage gehört wird. */
    public static final double HOERWEITE = 48.0;
    /** Lautstärke einer einzelnen Box. */
    static final float BOX_LAUTSTAERKE = 4.0F;
    /** Wie viele der nächsten Boxen einem Hörer ohne Klangfeld-Client gesendet werden. */
    static final int MAX_BOXEN_JE_HOERER = 2;
    /** Wie viele der nächsten Subwoofer einem Hörer ohne Klangfeld-Client gesendet werden. */
    static final int MAX_SUBS_JE_HOERER = 2;
    /** Wieviel lauter jede weitere Box im selben Stapel macht. */
    static final float LAUTER_JE_BOX = 0.25F;

    /**
     * Upper limit for the stack volume factor in lautstaerke.
     */
    static final float MAX_VERSTAERKUNG = 2.0F;
    /** Wie lange eine geprüfte Anlage ohne Umbau gilt. */
    static final int ANLAGE_PRUEFEN_TICKS = 100;

    /** Nach so vielen Ticks ohne Sekundentakt gilt eine Feier als verwaist. */
    private static final int VERWAIST_TICKS = 60;

    /** Aktive Feiern, je Pult. Nicht gespeichert. */
    private static final Map<String, Feier> FEIERN = new HashMap<>();

    /** Schlüssel je Pult: Dimension und Position. */
    private static String schluessel(ServerLevel level, BlockPos pos) {
        // The dimension is part of the key, so the same packed position in two worlds gives two
        // separate parties.
        return level.dimension().identifier() + "@" + pos.asLong();
    }

    /** Die Band übernimmt das Pult: die Konserve wird gestoppt, außer ein Sonderstück läuft. */
    static void bandUebernimmt(ServerLevel level, BlockPos pult) {
        Feier f = FEIERN.get(schluessel(level, pult));
        // A special piece keeps playing when the band takes over.
        if (f != null && f.sonderstueck == null && musikLaeuft(f)) {
            musikStoppen(f);
        }
    }

    /** Läuft an diesem Pult gerade ein Sonderstück ([Feier#sonderstueck])? */
    static boolean sonderstueckLaeuft(ServerLevel level, BlockPos pult) {
        Feier f = FEIERN.get(schluessel(level, pult));
        return f != null && f.sonderstueck != null;
    }

    /** Die Stimmung an diesem Pult; leer, wenn dort keine Feier läuft. */
    public static java.util.Optional<Double> stimmung(ServerLevel level, BlockPos pult) {
        return java.util.Optional.ofNullable(FEIERN.get(schluessel(level, pult))).map(f -> f.stimmung);
    }

    /** Setzt den Stimmungswert dieser Feier, begrenzt auf 0 bis 100. */
    public static void stimmungSetzen(ServerLevel level, BlockPos pult, double wert) {
        Feier f = FEIERN.get(schluessel(level, pult));
        if (f != null) {
            // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0. Without a party
            // the call does nothing.
            f.stimmung = Math.max(0.0, Math.min(100.0, wert));
        }
    }

    /** Alle Pulte mit laufender Feier in dieser Welt. */
    public static List<BlockPos> pulte(ServerLevel level) {
        List<BlockPos> pulte = new ArrayList<>();
        for (Feier f : FEIERN.values()) {
            if (f.level == level) {
                pulte.add(f.pult);
            }
        }
        return pulte;
    }

    /** Alle laufenden Feiern. */
    static List<Feier> alle() {
        return new ArrayList<>(FEIERN.values());
    }

    /** Die nächste Feier, in deren Reichweite der Ort liegt. */
    static Optional<Feier> naechste(ServerLevel level, Vec3 wo) {
        Feier beste = null;
        double abstand = Double.MAX_VALUE;
        for (Feier f : FEIERN.values()) {
            if (f.level != level || !f.inReichweite(wo)) {
                continue;
            }
            // Among parties in range the nearest centre wins. On a tie the one met first in the
            // map wins.
            double d = f.mitte().distanceToSqr(wo);
            if (d < abstand) {
                abstand = d;
                beste = f;
            }
        }
        return Optional.ofNullable(beste);
    }

    // ---------------------------------------------------------------- Pult-Bedienung

    /**
     * Ein Klick ans DJ-Pult.
     *
     * <ul>
     *   <li><b>Rechts:</b> Musik an / nächster Titel / Musik aus (zyklisch)
     *   <li><b>Schleichend + Rechts:</b> Lichtszene wechseln</li>
     * </ul>
     */
    public static void bedienen(ServerLevel level, BlockPos pos, ServerPlayer dj, boolean schleichend) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof DjPultBlock)) {
            return;
        }

        if (schleichend) {
            // Scene changes work even while music is locked. A running party switches its lights
            // at once.
            Lichtszene szene = state.getValue(DjPultBlock.SZENE).naechste();
            BlockState neu = state.setValue(DjPultBlock.SZENE, szene);
            level.setBlockAndUpdate(pos, neu);
            Feier f = FEIERN.get(schluessel(level, pos));
            if (f != null) {
                lichterSchalten(f, true, szene);
            }
            dj.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.szene",
                    Component.translatable(szene.sprachSchluessel())));
            return;
        }

        boolean an = state.getValue(DjPultBlock.AN);
        int titel = state.getValue(DjPultBlock.TITEL);

        if (Zapfenstreich.musikGesperrt()) {
            // Musik gesperrt: ein laufendes Pult wird dabei ausgeschaltet.
            if (an) {
                ausschalten(level, pos);
            }
            dj.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.gesperrt"));
            return;
        }

        // A click cycles from off to title 0, through each title, and from the last title back to
        // off.
        if (!an) {
            // An, erster Titel.
            einschalten(level, pos, state.setValue(DjPultBlock.TITEL, 0), dj);
        } else if (titel + 1 < titelAnzahl()) {
            // Nächster Titel.
            BlockState neu = state.setValue(DjPultBlock.TITEL, titel + 1);
            level.setBlockAndUpdate(pos, neu);
            Feier f = holen(level, pos);
            // A manual title change ends any special piece.
            f.sonderstueck = null;
            titelStarten(f, titel + 1);
            dj.sendOverlayMessage(Component.translatable(
                    "meldung.schuetzenfest.dj_pult.titel", titelName(titel + 1)));
        } else {
            // Ende der Titelliste — noch ein Klick macht Schluss.
            ausschalten(level, pos);
            dj.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.aus"));
        }
    }

    private static void einschalten(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer dj) {
        BlockState neu = state.setValue(DjPultBlock.AN, true);
        level.setBlockAndUpdate(pos, neu);
        Feier f = holen(level, pos);
        suchen(f);
        lichterSchalten(f, true, neu.getValue(DjPultBlock.SZENE));
        int titel = neu.getValue(DjPultBlock.TITEL);
        titelStarten(f, titel);
        DjPultBlock.planen(level, pos);
        dj.sendOverlayMessage(Component.translatable(
                "meldung.schuetzenfest.dj_pult.titel", titelName(titel)));
    }

    /** Schaltet das Pult aus und beendet seine Feier. */
    public static void ausschalten(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DjPultBlock && state.getValue(DjPultBlock.AN)) {
            level.setBlockAndUpdate(pos, state.setValue(DjPultBlock.AN, false));
        }
        // The party leaves FEIERN before it is cleaned up, so tick no longer sees it.
        Feier f = FEIERN.remove(schluessel(level, pos));
        if (f != null) {
            beenden(f, true);
        }
    }

    /** Feier räumen. Die Lichter werden nur auf Wunsch zurückgesetzt. */
    private static void beenden(Feier f, boolean lichterAus) {
        // The microphone is released first, then music, boss bar, polonaise and lights.
        DjMikrofon.feierEnde(f.musikSchluessel);
        musikStoppen(f);
        f.anzeige.removeAllPlayers();
        f.polonaise.aufloesen(f.level.getServer());
        if (lichterAus) {
            lichterSchalten(f, false, Lichtszene.WARM);
        }
    }

    /**
     * Lichter für die Band an einem ausgeschalteten Pult: spielt die Band, gehen sie in der Szene des
     * Pults an, sonst wieder aus.
     */
    public static void bandLicht(ServerLevel level, BlockPos pult, boolean band) {
        BlockState state = level.getBlockState(pult);
        boolean pultAn = state.getBlock() instanceof DjPultBlock && state.getValue(DjPultBlock.AN);
        if (band && !pultAn && state.getBlock() instanceof DjPultBlock && !Zapfenstreich.musikGesperrt()) {
            // Light parties for the band are kept apart from FEIERN. They only switch lights and
            // never play music.
            Feier f = BANDLICHT.computeIfAbsent(pult.immutable(), p -> new Feier(level, p));
            long jetzt = level.getGameTime();
            // Lights are rescanned and set on the first call and then at most every SCAN_TICKS.
            if (f.letzterScan < 0 || jetzt - f.letzterScan >= SCAN_TICKS) {
                suchen(f);
                lichterSchalten(f, true, state.getValue(DjPultBlock.SZENE));
            }
            return;
        }
        Feier f = BANDLICHT.remove(pult);
        // Lights are left alone when the pult is on, because its own party controls them then.
        if (f != null && !pultAn && !Zapfenstreich.musikGesperrt()) {
            lichterSchalten(f, false, Lichtszene.WARM);
        }
    }

    private static Feier holen(ServerLevel level, BlockPos pos) {
        return FEIERN.computeIfAbsent(schluessel(level, pos), k -> {
            Feier f = new Feier(level, pos);
            // Starting letzteSekunde at the current game time stops tick from dropping a party
            // created between two pult seconds as orphaned.
            f.letzteSekunde = level.getGameTime();
            return f;
        });
    }

    /** Sucht Lichter, Boxen, Subwoofer und Barometer um das Pult neu. */
    static void suchen(Feier f) {
        f.lichter.clear();
        f.grundlichter.clear();
        f.szenenlichter.clear();
        f.lautsprecher.clear();
        f.subwoofer.clear();
        f.barometer.clear();
        f.alleBoxen.clear();
        f.alleSubs.clear();
        // The scan box is 89 × 25 × 89 blocks, 198,025 positions, from 8 below to 16 above the
        // pult. This is why it runs only every SCAN_TICKS.
        BlockPos von = f.pult.offset(-ZELTLICHT_RADIUS, -HOEHE, -ZELTLICHT_RADIUS);
        BlockPos bis = f.pult.offset(ZELTLICHT_RADIUS, LICHT_HOEHE, ZELTLICHT_RADIUS);
        for (BlockPos p : BlockPos.betweenClosed(von, bis)) {
            if (!f.level.isLoaded(p)) {
                continue;
            }
            Block block = f.level.getBlockState(p).getBlock();
            boolean nah = Math.abs(p.getX() - f.pult.getX()) <= RADIUS
                    && Math.abs(p.getZ() - f.pult.getZ()) <= RADIUS;
            // Scene lights are tested before LichtBlock and light blocks before the height check,
            // so lights up to LICHT_HOEHE count. Boxes and subwoofers count only up to HOEHE above
            // the pult.
            if (block instanceof SzenenlichtBlock) {
                f.szenenlichter.add(p.immutable());
                continue;
            }
            if (block instanceof LichtBlock licht) {
                // Außerhalb des Saals zählen nur Zeltlichter.
                if (!nah && !licht.art().zeltlicht()) {
                    continue;
                }
                f.lichter.add(p.immutable());
                continue;
            }
            if (block == Blocks.LIGHT && istZeltGrundlicht(f.level, p)) {
                f.grundlichter.add(p.immutable());
                continue;
            }
            if (p.getY() - f.pult.getY() > HOEHE) {
                continue;
            }
            // A subwoofer is taken here, before istLautsprecher, which also matches it. So it
            // never lands in the box lists.
            if (block == BuehnenBloecke.SUBWOOFER) {
                f.subwoofer.add(p.immutable());
                f.alleSubs.add(p.immutable());
                continue;
            }
            if (istLautsprecher(block)) {
                f.lautsprecher.add(p.immutable());
                f.alleBoxen.add(p.immutable());
                continue;
            }
            // Barometers count only inside the hall square of RADIUS.
            if (nah && block instanceof ZeltbarometerBlock) {
                f.barometer.add(p.immutable());
            }
        }
        f.letzterScan = f.level.getGameTime();
        lautsprecherAuswaehlen(f.pult, f.lautsprecher);
        lautsprecherAuswaehlen(f.pult, f.subwoofer);
    }

    /** Lichtstufe der Grundlichter im Zelt zur Szene. */
    static int saallicht(boolean an, Lichtszene szene) {
        if (!an) {
            return SAAL_HELL;
        }
        return switch (szene) {
            case BUNT, KONFETTI -> SAAL_PARTY;
            case FACKELN -> SAAL_FACKELN;
            case WARM -> SAAL_HELL;
        };
    }

    /** Ein Lichtblock zählt als Grundlicht, wenn zwei Blöcke nördlich oder südlich ein Szenenlicht hängt. */
    static boolean istZeltGrundlicht(ServerLevel level, BlockPos p) {
        return level.getBlockState(p.north(2)).getBlock() instanceof SzenenlichtBlock
                || level.getBlockState(p.south(2)).getBlock() instanceof SzenenlichtBlock;
    }

    /** Schaltet Szenenlichter, Grundlichter und Lichter der Feier in die Szene oder zurück. */
    static void lichterSchalten(Feier f, boolean an, Lichtszene szene) {
        for (BlockPos p : f.szenenlichter) {
            if (f.level.isLoaded(p)) {
                BlockState state = f.level.getBlockState(p);
                if (state.getBlock() instanceof SzenenlichtBlock) {
                    BlockState neu = SzenenlichtBlock.zustand(state, p, an, szene);
                    // Blocks are only written when the state changes, so the rescan every 30
                    // seconds does not cause needless block updates.
                    if (neu != state) {
                        // Flag 3 updates neighbours and clients. The light blocks below use flag
                        // 2, clients only.
                        f.level.setBlock(p, neu, 3);
                    }
                }
            }
        }
        // Off always means SAAL_HELL, whatever the scene.
        int stufe = saallicht(an, szene);
        for (BlockPos p : f.grundlichter) {
            if (f.level.isLoaded(p)) {
                BlockState state = f.level.getBlockState(p);
                if (state.is(Blocks.LIGHT) && state.getValue(LightBlock.LEVEL) != stufe) {
                    f.level.setBlock(p, state.setValue(LightBlock.LEVEL, stufe), 2);
                }
            }
        }
        for (BlockPos p : f.lichter) {
            if (f.level.isLoaded(p)) {
                BlockState state = f.level.getBlockState(p);
                // Zeltlichter bleiben beim Ausschalten warm an.
                if (!an && state.getBlock() instanceof LichtBlock licht && licht.art().zeltlicht()) {
                    LichtBlock.schalten(f.level, p, state, true, Lichtszene.WARM);
                    continue;
                }
                LichtBlock.schalten(f.level, p, state, an, szene);
            }
        }
    }

    /** Ist das Pult geladen und an? */
    private static boolean pultLaeuft(Feier f) {
        if (!f.level.isLoaded(f.pult)) {
            return false;
        }
        BlockState s = f.level.getBlockState(f.pult);
        return s.getBlock() instanceof DjPultBlock && s.getValue(DjPultBlock.AN);
    }

    /** Steht an dieser Stelle (geladen) noch ein Lautsprecher? */
    private static boolean lautsprecherSteht(Feier f, BlockPos p) {
        return f.level.isLoaded(p) && istLautsprecher(f.level.getBlockState(p).getBlock());
    }

    /** Was gehört zur Anlage? Die Bühnenboxen und der Festabend-Lautsprecher. */
    static boolean istLautsprecher(Block block) {
        return block == FestabendBloecke.LAUTSPRECHER
                || block == BuehnenBloecke.LINE_ARRAY
                || block == BuehnenBloecke.LINE_ARRAY_OBEN
                || block == BuehnenBloecke.SUBWOOFER
                || block == BuehnenBloecke.MONITORBOX;
    }

    /**
     * Behält je Stapel nur die Box, die dem Pult am nächsten ist; Boxen innerhalb von
     * {@link #STAPEL_ABSTAND} zu einer behaltenen zählen zum selben Stapel.
     */
    static void lautsprecherAuswaehlen(BlockPos pult, List<BlockPos> lautsprecher) {
        // Sorting by distance first means the box kept for each stack is the one nearest the pult.
        lautsprecher.sort(java.util.Comparator.comparingDouble(p -> p.distSqr(pult)));
        List<BlockPos> behalten = new ArrayList<>();
        for (BlockPos p : lautsprecher) {
            boolean imStapel = false;
            for (BlockPos b : behalten) {
                // Only X and Z are compared, so boxes stacked on top of each other always fold
                // into one. Boxes at x 0 and x 3 are one stack; at x 0 and x 4 they are two.
                if (Math.abs(b.getX() - p.getX()) <= STAPEL_ABSTAND
                        && Math.abs(b.getZ() - p.getZ()) <= STAPEL_ABSTAND) {
                    imStapel = true;
                    break;
                }
            }
            if (!imStapel) {
                behalten.add(p);
            }
        }
        lautsprecher.clear();
        lautsprecher.addAll(behalten);
    }

    /** Wie viele Titel das Pult spielen kann. */
    public static int titelAnzahl() {
        return BandRegeln.LIEDER.size() + eigeneTitel().size();
    }

    /**
     * Die eigenen Titel hinter der Band-Liste: erst die aus der Konfiguration, dann die eigenen Lieder,
     * gekürzt auf den Platz, den {@link DjPultBlock#MAX_TITEL} übrig lässt.
     */
    static List<EigenerTitel> eigeneTitel() {
        // Config titles come first, so when space runs short the own songs are cut first.
        List<EigenerTitel> alle = new ArrayList<>(FestabendConfig.aktuell().eigeneTitel());
        for (EigeneLieder.Lied l : EigeneLieder.alle()) {
            alle.add(l.alsTitel());
        }
        int platz = DjPultBlock.MAX_TITEL - BandRegeln.LIEDER.size();
        return alle.size() > platz ? alle.subList(0, platz) : alle;
    }

    /** Der eigene Titel an dieser Stelle — nur für Titel hinter der Band-Liste. */
    static java.util.Optional<EigenerTitel> eigenerTitel(int titel) {
        List<EigenerTitel> eigene = eigeneTitel();
        // Own titles follow the band list. With 6 band songs, title 8 is own title 2.
        int i = titel - BandRegeln.LIEDER.size();
        return i >= 0 && i < eigene.size() ? java.util.Optional.of(eigene.get(i)) : java.util.Optional.empty();
    }

    /** Wie ein Titel heißt — eigene mit ihrem Namen, Band-Lieder übersetzt. */
    static Component titelName(int titel) {
        Optional<EigenerTitel> eigener = eigenerTitel(titel);
        if (eigener.isPresent()) {
            return Component.literal(eigener.get().name());
        }
        // An index past both lists falls back to band song 0.
        return Component.translatable(BandRegeln.LIEDER
                .get(titel < BandRegeln.LIEDER.size() ? titel : 0).sprachSchluessel());
    }

    /** Spielt den Titel an dieser Stelle. */
    static void titelStarten(Feier f, int titel) {
        Optional<EigenerTitel> eigener = eigenerTitel(titel);
        if (eigener.isPresent()) {
            eigenenSpielen(f, eigener.get());
        } else {
            BandRegeln.Lied lied = BandRegeln.LIEDER
                    .get(titel < BandRegeln.LIEDER.size() ? titel : 0);
            f.bandLied = lied;
            tonspurSpielen(f, null, ModSounds.bandLied(lied), lied.ticks());
        }
    }

    /** Läuft an dieser Feier Musik — Tonspur, Kapelle am Pult oder an den Boxen? */
    private static boolean musikLaeuft(Feier f) {
        return f.titelSound != null
                || Kapelle.spielt(f.musikSchluessel).isPresent()
                || (f.lautsprecherMitMusik > 0
                        && Kapelle.spielt(f.musikSchluessel + ":0").isPresent());
    }

    /**
     * sekunden × 20 ticks: 180 s become 3600 ticks.
     */
    static void eigenenSpielen(Feier f, EigenerTitel titel) {
        tonspurSpielen(f, titel, klang(titel), titel.sekunden() * 20L);
    }

    /** Der Klang eines eigenen Titels: das eigene Lied oder der nummerierte DJ-Titel. */
    static SoundEvent klang(EigenerTitel titel) {
        return titel.lied() != null ? EigeneLieder.klang(titel.lied()) : DjTitelSounds.titel(titel.nummer());
    }

    /** Startet eine Tonspur über die Anlage und sendet sie allen Hörern in Reichweite. */
    static void tonspurSpielen(Feier f, EigenerTitel titel, SoundEvent sound, long ticks) {
        // musikStoppen vergisst das Band-Lied, darum vorher merken.
        BandRegeln.Lied lied = titel == null ? f.bandLied : null;
        // musikStoppen ends with titelVorbei, which clears the title fields. They are set
        // afterwards, so they must follow this call.
        musikStoppen(f);
        f.bandLied = lied;
        f.eigenerTitel = titel;
        f.titelSound = sound;
        // eigenerTitelEnde is on the Musikuhr clock, not game time. Compare it only with
        // Musikuhr.jetzt(), as sekunde and tick do.
        f.eigenerTitelEnde = Musikuhr.jetzt() + ticks;
        f.titelDauer = ticks;
        // One seed per title, so the sound packets sent to every listener use the same seed.
        f.eigenerSeed = f.level.getRandom().nextLong();
        // Rescanning right before building the Anlage means boxes placed or broken since the last
        // 30-second scan are counted.
        suchen(f);
        Anlage anlage = anlageAus(f, f.mitte());
        f.eigeneQuellen.addAll(anlage.boxen());
        f.subQuellen.addAll(anlage.subs());
        f.titelAnlage = anlage;
        // The check time is reset so nachfuehren keeps this Anlage for the next
        // ANLAGE_PRUEFEN_TICKS.
        f.anlageGeprueft = f.level.getGameTime();
        nachreichen(f);
    }

    /** Führt die Anlage nach und sendet die laufende Tonspur allen Spielern in Hörweite, die sie noch nicht haben. */
    private static void nachreichen(Feier f) {
        if (f.titelSound == null) {
            return;
        }
        SoundEvent sound = f.titelSound;
        Anlage neu = nachfuehren(f.level, f.pult, f.musikSchluessel, f.titelAnlage, f.anlageGeprueft, f.hoerer);
        // nachfuehren returns the same object when nothing needed checking. Only a new object
        // resets the check time.
        if (neu != f.titelAnlage) {
            f.titelAnlage = neu;
            f.anlageGeprueft = f.level.getGameTime();
        }
        Vec3 mitte = f.mitte();
        long jetzt = Musikuhr.jetzt();
        for (ServerPlayer p : f.level.players()) {
            // Compares squared distances, so 48 blocks become 2304. frei decides whether this
            // player still needs the track.
            if (p.position().distanceToSqr(mitte) <= HOERWEITE * HOERWEITE && f.hoerer.frei(p.getUUID(), jetzt)) {
                liedSenden(p, f.bandLied, sound, f.titelAnlage, f.musikSchluessel, f.eigenerTitelEnde - f.titelDauer,
                        f.titelDauer, f.eigenerSeed, f.hoerer);
            }
        }
    }

    /** Bricht die laufende Tonspur bei allen Hörern ab. */
    private static void eigenenStoppen(Feier f) {
        if (f.titelSound == null) {
            return;
        }
        f.hoerer.abbrechen(f.level.getServer(), Musikuhr.jetzt());
        titelVorbei(f);
    }

    /** Der Titel ist vorbei – Quellen vergessen. Die Hörer bleiben stehen ([Tonspurhoerer]). */
    private static void titelVorbei(Feier f) {
        f.eigenerTitel = null;
        f.titelSound = null;
        f.eigeneQuellen.clear();
        f.subQuellen.clear();
        f.titelAnlage = null;
        f.bandLied = null;
    }

    /** Die Nummer des laufenden eigenen Titels an diesem Pult. */
    public static java.util.Optional<Integer> eigenerTitelNummer(ServerLevel level, BlockPos pult) {
        Feier f = FEIERN.get(schluessel(level, pult));
        return f != null && f.eigenerTitel != null
                ? java.util.Optional.of(f.eigenerTitel.nummer())
                : java.util.Optional.empty();
    }

    /** Spielt ein Stück der Kapelle — aus den Boxen oder, wenn keine steht, an der Saalmitte. */
    static void spielen(Feier f, Stueck stueck, boolean schleife) {
        musikStoppen(f);
        Vec3 mitte = f.mitte();
        // With no standing box, the piece plays from the hall centre. The boxes are still started,
        // and each stops itself once it no longer stands.
        if (f.lautsprecher.stream().noneMatch(p -> lautsprecherSteht(f, p))) {
            // The position is captured once here, so the sound does not follow later changes to
            // mitte().
            Kapelle.spielen(f.musikSchluessel, stueck, f.level, () -> mitte, schleife,
                    () -> pultLaeuft(f), PARTYMUSIK_LAUTSTAERKE);
        }
        int n = Math.min(MAX_LAUTSPRECHER, f.lautsprecher.size());
        for (int i = 0; i < n; i++) {
            BlockPos p = f.lautsprecher.get(i);
            Vec3 wo = new Vec3(p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5);
            // Die Box spielt nur, solange sie steht.
            Kapelle.spielen(f.musikSchluessel + ":" + i, stueck, f.level, () -> wo, schleife,
                    () -> pultLaeuft(f) && lautsprecherSteht(f, p), PARTYMUSIK_LAUTSTAERKE);
        }
        // musikLaeuft checks box key ":0" only while this is above zero.
        f.lautsprecherMitMusik = n;
    }

    /** Stoppt Tonspur und alle Kapellen-Stücke der Feier. */
    static void musikStoppen(Feier f) {
        eigenenStoppen(f);
        Kapelle.beenden(f.musikSchluessel);
        // Ends at least MAX_LAUTSPRECHER box keys, so boxes started before a rescan shrank the
        // list are stopped too.
        for (int i = 0; i < Math.max(f.lautsprecherMitMusik, MAX_LAUTSPRECHER); i++) {
            Kapelle.beenden(f.musikSchluessel + ":" + i);
        }
        f.lautsprecherMitMusik = 0;
    }

    /** Spielt ein Sonderstück einmal ab; es endet eine Sekunde nach seiner Dauer. */
    static void sonderstueck(Feier f, Stueck stueck) {
        f.sonderstueck = stueck;
        // One second longer than the piece: a 400-tick piece started at tick 1000 ends at 1420.
        f.sonderEnde = f.level.getGameTime() + stueck.dauerTicks() + 20L;
        spielen(f, stueck, false);
    }

    /** Der Sekundentakt je Pult: Anlage nachziehen, Musik führen, Stimmung nachrechnen, Polonaise führen. */
    static void sekunde(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof DjPultBlock) || !state.getValue(DjPultBlock.AN)) {
            return;
        }
        Feier f = holen(level, pos);
        long jetzt = level.getGameTime();
        f.letzteSekunde = jetzt;

        if (f.letzterScan < 0 || jetzt - f.letzterScan >= SCAN_TICKS) {
            suchen(f);
            if (!Zapfenstreich.musikGesperrt()) {
                lichterSchalten(f, true, state.getValue(DjPultBlock.SZENE));
            }
        }

        List<ServerPlayer> gaeste = gaeste(f);

        boolean live = mikrofon(f, gaeste);

        if (!Zapfenstreich.musikGesperrt()) {
            // sonderEnde is game time, unlike eigenerTitelEnde.
            if (f.sonderstueck != null && jetzt >= f.sonderEnde) {
                f.sonderstueck = null;
                musikStoppen(f);
            }
            if (f.titelSound != null && Musikuhr.jetzt() >= f.eigenerTitelEnde) {
                // Titel zu Ende: nächster Songwunsch oder nächster Titel der Liste.
                titelVorbei(f);
                int titel = state.getValue(DjPultBlock.TITEL);
                boolean wunsch = !Songwuensche.liste(level, pos).leer();
                // A song wish is looked up from a title clamped into the band list. Otherwise the
                // list wraps: with 8 titles, title 7 moves on to 0. max(1, …) keeps floorMod from
                // dividing by zero when there are no titles.
                int naechster = wunsch
                        ? Songwuensche.naechstesLied(level, pos, Math.min(titel, BandRegeln.LIEDER.size() - 1))
                        : Math.floorMod(titel + 1, Math.max(1, titelAnzahl()));
                // The block is written only when the title really changes.
                if (naechster != titel) {
                    state = state.setValue(DjPultBlock.TITEL, naechster);
                    level.setBlockAndUpdate(pos, state);
                }
            }
            if (f.sonderstueck == null && (live || Liveband.spielt(level, pos))) {
                // DJ am Mikrofon oder Liveband: die Konserve schweigt.
                if (musikLaeuft(f)) {
                    musikStoppen(f);
                }
            } else if (f.sonderstueck == null && !musikLaeuft(f)) {
                titelStarten(f, state.getValue(DjPultBlock.TITEL));
            } else {
                // Music is already running: lost subwoofers are dropped and new listeners in range
                // get the track.
                subsPruefen(f.level, f.subQuellen, f.hoerer, f.bandLied);
                nachreichen(f);
            }
        }

        FestabendConfig.Einstellungen cfg = FestabendConfig.aktuell();
        boolean musik = live || musikLaeuft(f) || Liveband.spielt(level, pos);
        int taenzer = f.polonaise.laeuft() ? f.polonaise.groesse() : 0;
        Schunkeln.zaehlen(f);
        double schunkeln = cfg.schunkeln()
                ? StimmungsRegeln.schunkelBonus(f.schunkler, f.schunkelNachbarn) : 0;
        // glaeser holds the glasses of the last second only and is reset right after this call.
        f.stimmung = StimmungsRegeln.weiter(f.stimmung, gaeste.size(), musik, taenzer, f.glaeser,
                schunkeln);
        f.glaeser = 0;

        Stimmungsstufe stufe = StimmungsRegeln.stufe(f.stimmung, cfg.schunkelnAb(), cfg.polonaiseAb());
        ansagen(f, stufe, gaeste, cfg);
        f.stufe = stufe;

        // Polonaise abgeschaltet oder Stimmung zu tief: die Reihe löst sich auf.
        if (f.polonaise.groesse() > 0
                && (!cfg.polonaise() || !StimmungsRegeln.polonaiseHaelt(f.stimmung, cfg.polonaiseAb()))) {
            // A running polonaise breaks up once the config turns it off or the mood falls too
            // low. Its start threshold is checked only in anhaengen.
            f.polonaise.aufloesen(level.getServer());
        }

        anzeigen(f, gaeste);
    }

    /**
     * DJ-Mikrofon: wer am Pult steht und den Livestream an hat, spricht über die Boxen.
     * {@code true}, wenn gerade jemand live ist.
     */
    private static boolean mikrofon(Feier f, List<ServerPlayer> gaeste) {
        if (!DjMikrofon.verfuegbar() || Zapfenstreich.musikGesperrt()) {
            DjMikrofon.feierEnde(f.musikSchluessel);
            return false;
        }
        List<Vec3> orte = new ArrayList<>();
        for (BlockPos p : f.lautsprecher) {
            if (orte.size() >= MAX_LAUTSPRECHER) {
                break;
            }
            if (lautsprecherSteht(f, p)) {
                orte.add(new Vec3(p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5));
            }
        }
        if (orte.isEmpty()) {
            orte.add(f.mitte()); // kein Lautsprecher: die Stimme kommt aus der Saalmitte
        }
        // Wer am Pult steht und den Livestream an hat, wird DJ; die anderen am Pult bekommen den Hinweis.
        List<UUID> amPult = new ArrayList<>();
        for (ServerPlayer p : gaeste) {
            // Players who leave the pult lose the remembered hint, so it is shown again when they
            // come back.
            if (!DjMikrofon.amPult(p.position(), f.pult)) {
                DjMikrofon.hinweisVergessen(p.getUUID());
                continue;
            }
            if (DjMikrofon.livestream(p.getUUID())) {
                amPult.add(p.getUUID());
                continue;
            }
            if (DjMikrofon.hinweisNoetig(p.getUUID())) {
                p.sendSystemMessage(livestreamHinweis());
            }
        }
        Set<UUID> imZelt = new HashSet<>();
        for (ServerPlayer p : f.level.players()) {
            if (!p.isSpectator() && unterZeltdach(f, p.blockPosition())) {
                imZelt.add(p.getUUID());
            }
        }
        // Only players who newly became DJ get the microphone message.
        for (UUID neu : DjMikrofon.djsSetzen(f.musikSchluessel, f.level, orte, imZelt, amPult)) {
            ServerPlayer dj = f.level.getServer().getPlayerList().getPlayer(neu);
            if (dj != null) {
                dj.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.mikrofon"));
            }
        }
        boolean live = DjMikrofon.liveAm(f.musikSchluessel);
        // The "live" message goes out only when the pult turns live, not every second.
        if (live && !f.djLive) {
            for (UUID id : amPult) {
                ServerPlayer dj = f.level.getServer().getPlayerList().getPlayer(id);
                if (dj != null) {
                    dj.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.dj_pult.live"));
                }
            }
        }
        f.djLive = live;
        return live;
    }

    /**
     * Steht der Spieler im Zeltbereich um das Pult unter Zeltplane oder Zeltdach? Gesucht wird
     * {@link #ZELTDACH_SUCHE} Blöcke nach oben.
     */
    static boolean unterZeltdach(Feier f, BlockPos fuesse) {
        // The tent area is a box of ZELT_REICHWEITE around the pult horizontally and HOEHE below
        // to LICHT_HOEHE above it. The first tent roof or tarp above the feet counts.
        int dx = fuesse.getX() - f.pult.getX();
        int dz = fuesse.getZ() - f.pult.getZ();
        int dy = fuesse.getY() - f.pult.getY();
        if (Math.abs(dx) > ZELT_REICHWEITE || Math.abs(dz) > ZELT_REICHWEITE
                || dy < -HOEHE || dy > LICHT_HOEHE) {
            return false;
        }
        // Starts one block above the feet, so the block the player stands in does not count.
        for (int h = 1; h <= ZELTDACH_SUCHE; h++) {
            Block b = f.level.getBlockState(fuesse.above(h)).getBlock();
            if (b == FestplatzBloecke.ZELTPLANE || b == FestplatzBloecke.ZELTPLANE_GRUEN
                    || b == FestplatzBloecke.ZELTDACH || b == FestplatzBloecke.ZELTDACH_GRUEN) {
                return true;
            }
        }
        return false;
    }

    /** Alle Spieler (ohne Zuschauer) in Reichweite der Feier. */
    private static List<ServerPlayer> gaeste(Feier f) {
        List<ServerPlayer> liste = new ArrayList<>();
        for (ServerPlayer p : f.level.players()) {
            if (!p.isSpectator() && f.inReichweite(p.position())) {
                liste.add(p);
            }
        }
        return liste;
    }

    /** Meldet Schunkeln und Polonaise, wenn ihre Stufe erreicht ist — einmal je Anstieg. */
    private static void ansagen(Feier f, Stimmungsstufe stufe, List<ServerPlayer> gaeste,
                                FestabendConfig.Einstellungen cfg) {
        // The ordinal checks rank the stages by their order in Stimmungsstufe, so reordering that
        // enum changes when announcements reset. Falling below a stage makes it announce again on
        // the next rise.
        if (stufe.ordinal() < Stimmungsstufe.SCHUNKELN.ordinal()) {
            f.schunkelnAngesagt = false;
        }
        if (stufe.ordinal() < Stimmungsstufe.POLONAISE.ordinal()) {
            f.polonaiseAngesagt = false;
        }
        Component meldung = null;
        // Mit der Polonaise gilt auch das Schunkeln als angesagt.
        if (stufe == Stimmungsstufe.POLONAISE && !f.polonaiseAngesagt && cfg.polonaise()) {
            f.polonaiseAngesagt = true;
            f.schunkelnAngesagt = true;
            meldung = Component.translatable("meldung.schuetzenfest.polonaise.los")
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
        } else if (stufe == Stimmungsstufe.SCHUNKELN && !f.schunkelnAngesagt && cfg.schunkeln()) {
            f.schunkelnAngesagt = true;
            meldung = Component.translatable("meldung.schuetzenfest.schunkeln.los")
                    .withStyle(ChatFormatting.YELLOW);
        }
        if (meldung != null) {
            for (ServerPlayer p : gaeste) {
                p.sendSystemMessage(meldung);
            }
        }
    }

    /** Boss-Leiste für die Anwesenden, Säule für die Zeltbarometer. */
    private static void anzeigen(Feier f, List<ServerPlayer> gaeste) {
        f.anzeige.setName(Component.translatable("festabend.schuetzenfest.barometer",
                (int) Math.round(f.stimmung), Component.translatable(f.stufe.sprachSchluessel())));
        // Maps a mood of 0–100 onto the boss bar's 0–1.
        f.anzeige.setProgress((float) (f.stimmung / 100.0));
        f.anzeige.setColor(switch (f.stufe) {
            case SCHUNKELN -> BossEvent.BossBarColor.YELLOW;
            case POLONAISE -> BossEvent.BossBarColor.PINK;
            case GUT -> BossEvent.BossBarColor.GREEN;
            case LOCKER -> BossEvent.BossBarColor.BLUE;
            case FLAU -> BossEvent.BossBarColor.WHITE;
        });

        // Wer nicht mehr Gast ist, verliert die Anzeige.
        for (ServerPlayer p : new ArrayList<>(f.anzeige.getPlayers())) {
            // Iterates over a copy, because removing from the boss bar's own player collection
            // while looping over it would break the loop.
            if (!gaeste.contains(p)) {
                f.anzeige.removePlayer(p);
            }
        }
        for (ServerPlayer p : gaeste) {
            f.anzeige.addPlayer(p);
        }

        // Barometer nur setzen, wenn sich die Säule ändert.
        int saeule = StimmungsRegeln.saeule(f.stimmung);
        for (BlockPos p : f.barometer) {
            if (!f.level.isLoaded(p)) {
                continue;
            }
            BlockState s = f.level.getBlockState(p);
            if (s.getBlock() instanceof ZeltbarometerBlock
                    && s.getValue(ZeltbarometerBlock.STUFE) != saeule) {
                f.level.setBlockAndUpdate(p, s.setValue(ZeltbarometerBlock.STUFE, saeule));
            }
        }
    }

    /** Stimmungstext der nächsten Feier für ein Barometer. */
    static Component barometerText(ServerLevel level, BlockPos pos) {
        Optional<Feier> f = naechste(level, new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        if (f.isEmpty()) {
            return Component.translatable("meldung.schuetzenfest.barometer.keine_feier");
        }
        return Component.translatable("festabend.schuetzenfest.barometer",
                (int) Math.round(f.get().stimmung), Component.translatable(f.get().stufe.sprachSchluessel()));
    }

    /** Server-Tick: verwaiste Feiern räumen, Polonaise und Schunkeln führen, beendete Titel weiterschalten. */
    private static void tick(MinecraftServer server) {
        FestabendConfig.Einstellungen cfg = FestabendConfig.aktuell();
        // Runs before the empty check, so it also runs when no party is active.
        Schunkeln.tasten(server, cfg.schunkeln());
        if (FEIERN.isEmpty()) {
            return;
        }
        // Parties whose track has ended are only collected here. Calling sekunde inside the loop
        // could add to FEIERN through holen while the iterator is open.
        List<Feier> titelZuEnde = new ArrayList<>();
        Iterator<Feier> it = FEIERN.values().iterator();
        while (it.hasNext()) {
            Feier f = it.next();
            long jetzt = f.level.getGameTime();
            // A party is dropped when its pult has not run a second for more than VERWAIST_TICKS,
            // or when the pult is unloaded, broken or switched off. Its lights are reset only
            // while the pult's chunk is loaded.
            boolean aktiv = jetzt - f.letzteSekunde <= VERWAIST_TICKS && pultLaeuft(f);
            if (!aktiv) {
                it.remove();
                beenden(f, f.level.isLoaded(f.pult));
                continue;
            }
            if (f.titelSound != null && Musikuhr.jetzt() >= f.eigenerTitelEnde
                    && !Zapfenstreich.musikGesperrt()) {
                titelZuEnde.add(f);
            }
            if (cfg.polonaise()) {
                // The polonaise is told every other tick via jetzt % 2 == 0.
                f.polonaise.tick(f.level, jetzt % 2 == 0);
            }
            // Every 10 ticks the guests sway, but only once the mood reaches SCHUNKELN.
            // Schunkeln.takt runs every 10 ticks whatever the mood.
            if (cfg.schunkeln() && jetzt % 10L == 0
                    && f.stufe.ordinal() >= Stimmungsstufe.SCHUNKELN.ordinal()) {
                schunkeln(f, jetzt / 10L);
            }
            if (cfg.schunkeln() && jetzt % 10L == 0) {
                Schunkeln.takt(f, jetzt / 10L);
            }
        }
        // Erst nach der Schleife: sekunde kann FEIERN verändern.
        for (Feier f : titelZuEnde) {
            sekunde(f.level, f.pult);
        }
    }

    /**
     * Schiebt die Gäste an den Bänken im Takt hin und her; die Richtung wechselt mit jedem Schlag.
     */
    private static void schunkeln(Feier f, long schlag) {
        // The direction flips with every beat, every 10 ticks.
        double richtung = Math.floorMod(schlag, 2) == 0 ? 1.0 : -1.0;
        for (ServerPlayer p : gaeste(f)) {
            // Nur wer am Boden steht, nicht reitet, nicht schleicht und nicht in der Polonaise ist.
            if (!p.onGround() || p.isPassenger() || p.isShiftKeyDown() || f.polonaise.enthaelt(p)) {
                continue;
            }
            if (!anDerBank(f.level, p.blockPosition())) {
                continue;
            }
            double gier = Math.toRadians(p.getYRot());
            double staerke = 0.12 * richtung;
            // (cos, sin) of the yaw points to the player's side, so the push sways them left and
            // right, 0.12 per beat. The client controls its own player's movement, so the push
            // must be sent to it.
            p.push(Math.cos(gier) * staerke, 0.0, Math.sin(gier) * staerke);
            // Die neue Bewegung direkt an den Spieler schicken.
            p.connection.send(new ClientboundSetEntityMotionPacket(p));
        }
    }

    /** Steht der Spieler auf, über oder neben einer Bierbank oder Bierzeltgarnitur? */
    private static boolean anDerBank(ServerLevel level, BlockPos fuesse) {
        for (BlockPos p : List.of(fuesse, fuesse.below(), fuesse.north(), fuesse.south(), fuesse.east(), fuesse.west())) {
            Block b = level.getBlockState(p).getBlock();
            if (b == FestplatzBloecke.BIERBANK || b == FestplatzBloecke.BIERZELTGARNITUR) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- Polonaise

    /**
     * Hängt einen Spieler an einen anderen in die Polonaise. {@code false}, wenn die Polonaise nicht
     * erlaubt ist oder keine Feier in der Nähe läuft.
     */
    public static boolean anhaengen(ServerPlayer wer, ServerPlayer an) {
        FestabendConfig.Einstellungen cfg = FestabendConfig.aktuell();
        if (!cfg.polonaise() || !(wer.level() instanceof ServerLevel level)) {
            return false;
        }
        Optional<Feier> feier = naechste(level, wer.position());
        if (feier.isEmpty()) {
            return false;
        }
        Feier f = feier.get();
        // The threshold applies only to starting a line. A polonaise already running takes new
        // members at any mood.
        if (f.polonaise.groesse() == 0 && f.stimmung < cfg.polonaiseAb()) {
            wer.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.polonaise.zu_frueh",
                    cfg.polonaiseAb()));
            // true even here, so the click is used up and only the message shows.
            return true;
        }
        f.polonaise.anhaengen(wer, an);
        return true;
    }

    // ---------------------------------------------------------------- Prost

    /** Zählt ein Glas für die nächste Feier. {@code true}, wenn eine Feier in der Nähe war. */
    public static boolean prost(ServerLevel level, Vec3 wo) {
        Optional<Feier> f = naechste(level, wo);
        f.ifPresent(x -> x.glaeser++);
        return f.isPresent();
    }

    /** Läuft in der Nähe eine Polonaise ohne diesen Spieler? */
    public static boolean polonaiseOhne(ServerPlayer spieler) {
        if (Zeltfeier.polonaiseOhne(spieler)) {
            return true;
        }
        return spieler.level() instanceof ServerLevel level
                && naechste(level, spieler.position())
                        .map(f -> f.polonaise.laeuft() && !f.polonaise.enthaelt(spieler))
                        .orElse(false);
    }

    /** Welches Band-Lied an diesem Pult gerade läuft — von der Liveband oder als Tonspur. */
    public static Optional<BandRegeln.Lied> bandLiedAm(ServerLevel level, BlockPos pult) {
        if (Liveband.spielt(level, pult)) {
            return sonderstueckLaeuft(level, pult) ? Optional.empty() : Liveband.lied(pult);
        }
        Feier f = FEIERN.get(schluessel(level, pult));
        return f != null && f.titelSound != null && f.sonderstueck == null
                ? Optional.ofNullable(f.bandLied) : Optional.empty();
    }

    /** Nummer des gerade spielenden Titels — {@code -1}, wenn hier nichts spielt. */
    public static int titelAm(ServerLevel level, BlockPos pult) {
        if (Liveband.spielt(level, pult)) {
            return sonderstueckLaeuft(level, pult) ? -1 : Liveband.titel(pult);
        }
        Feier f = FEIERN.get(schluessel(level, pult));
        if (f != null && f.titelSound != null && f.sonderstueck == null) {
            BlockState s = level.getBlockState(pult);
            return s.getBlock() instanceof DjPultBlock ? s.getValue(DjPultBlock.TITEL) : -1;
        }
        return -1;
    }

    /** Wie lang die Polonaise an diesem Pult gerade ist. */
    public static int polonaiseGroesse(ServerLevel level, BlockPos pult) {
        Feier f = FEIERN.get(schluessel(level, pult));
        return f == null ? 0 : f.polonaise.groesse();
    }

    // ---------------------------------------------------------------- Livestream

    /** Hinweis mit Knopf, der den Livestream-Befehl ausführt. */
    private static Component livestreamHinweis() {
        return Component.translatable("meldung.schuetzenfest.dj_pult.livestream_hinweis")
                .withStyle(ChatFormatting.GOLD)
                .append(" ")
                .append(Component.translatable("meldung.schuetzenfest.dj_pult.livestream_knopf")
                        .withStyle(st -> st.withColor(ChatFormatting.GREEN)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent.RunCommand("/schuetzenfest livestream"))));
    }

    /** {@code /schuetzenfest livestream}: schaltet den Livestream des Spielers um. */
    private static int livestreamBefehl(ServerPlayer spieler) {
        if (!DjMikrofon.verfuegbar()) {
            spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.dj_pult.livestream_ohne_svc"));
            return 0;
        }
        boolean an = DjMikrofon.livestreamUmschalten(spieler.getUUID());
        spieler.sendSystemMessage(Component.translatable(an
                ? "meldung.schuetzenfest.dj_pult.livestream_an"
                : "meldung.schuetzenfest.dj_pult.livestream_aus")
                .withStyle(an ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return 1;
    }

    /**
     * A box change in one world at one position and game time, kept for wechselSeit.
     */
    private record Wechsel(net.minecraft.resources.ResourceKey<Level> welt, BlockPos pos, long zeit) {}

    /** Kürzlich gesetzte oder abgebaute Boxen. */
    private static final List<Wechsel> WECHSEL = new ArrayList<>();

    /**
     * Light parties for the band at switched-off pults, keyed by position.
     */
    private static final Map<BlockPos, Feier> BANDLICHT = new HashMap<>();
    /** Wie weit um das Pult der Zeltbereich reicht. */
    public static final int ZELT_REICHWEITE = 48;
    /** Wie viele Blöcke über einem Spieler nach dem Zeltdach gesucht wird. */
    static final int ZELTDACH_SUCHE = 24;
    /**
     * Full light, also used when the pult is off.
     */
    public static final int SAAL_HELL = 15;
    public static final int SAAL_FACKELN = 10;
    /**
     * Dims the hall for the colourful scenes.
     */
    public static final int SAAL_PARTY = 2;
    /** Wie nah zwei Boxen beieinanderstehen dürfen, bevor sie ein Stapel sind. */
    static final int STAPEL_ABSTAND = 3;
    /** Lautstärke eines einzelnen Subwoofers. */
    static final float BASS_LAUTSTAERKE = 2.0F;

    /** Merkt sich, dass hier eine Box gesetzt oder abgebaut wurde; alte Einträge dieser Welt fallen weg. */
    static void boxGeaendert(ServerLevel level, BlockPos pos) {
        long jetzt = level.getGameTime();
        // Entries of this world older than 200 ticks are dropped whenever a box in this world
        // changes. Entries of other worlds stay until a change happens there.
        WECHSEL.removeIf(w -> w.welt() == level.dimension() && jetzt - w.zeit() > 200L);
        WECHSEL.add(new Wechsel(level.dimension(), pos.immutable(), jetzt));
    }

    private static boolean wechselSeit(ServerLevel level, BlockPos pult, long seit) {
        for (Wechsel w : WECHSEL) {
            // Only X and Z are compared against ZELTLICHT_RADIUS. A change at any height counts,
            // as long as it happened at or after the check time.
            if (w.welt() == level.dimension()
                    && w.zeit() >= seit
                    && Math.abs(w.pos().getX() - pult.getX()) <= ZELTLICHT_RADIUS
                    && Math.abs(w.pos().getZ() - pult.getZ()) <= ZELTLICHT_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft die Anlage neu, wenn die alte zu alt ist oder seitdem Boxen geändert wurden, und meldet
     * eine geänderte Anlage allen laufenden Hörern.
     */
    static Anlage nachfuehren(ServerLevel level, BlockPos pult, String schluessel,
                              Anlage alt, long geprueft, Tonspurhoerer hoerer) {
        long jetzt = level.getGameTime();
        // The old Anlage stays unless it is ANLAGE_PRUEFEN_TICKS old or a box changed nearby since
        // the last check. A null old Anlage always forces a rebuild.
        if (alt != null && jetzt - geprueft < ANLAGE_PRUEFEN_TICKS && !wechselSeit(level, pult, geprueft)) {
            return alt;
        }
        Anlage neu = anlage(level, pult);
        // Running listeners are told only when the high or bass positions differ. A new object
        // with equal lists sends nothing.
        if (alt == null || !neu.hoch().equals(alt.hoch()) || !neu.bass().equals(alt.bass())) {
            LautsprecherPayloads.Anlage nachricht =
                    new LautsprecherPayloads.Anlage(schluessel, neu.hoch(), neu.bass());
            // Only players with a running track who can receive the Anlage payload get it. Offline
            // players are skipped.
            for (UUID id : hoerer.laufende(Musikuhr.jetzt()).keySet()) {
                ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
                if (p != null && ServerPlayNetworking.canSend(p, LautsprecherPayloads.Anlage.TYPE)) {
                    ServerPlayNetworking.send(p, nachricht);
                }
            }
        }
        return neu;
    }

    /**
     * Sendet das Lied an einen Spieler: mit Klangfeld-Client als Start-Befehl je Spur ab der laufenden
     * Stelle, sonst als Sound-Pakete von den nächsten Boxen.
     */
    static void liedSenden(ServerPlayer p, BandRegeln.Lied lied, SoundEvent titel, Anlage a,
                           String schluessel, long start, long dauer, long seed, Tonspurhoerer hoerer) {
        long jetzt = Musikuhr.jetzt();
        if (ServerPlayNetworking.canSend(p, LautsprecherPayloads.Start.TYPE)) {
            // This is the offset into the track for a listener joining late, clamped to
            // 0..dauer-1. With dauer 0 the inner min gives -1 and the outer max turns it into 0.
            long ab = Math.max(0, Math.min(dauer - 1, jetzt - start));
            // Band-Lieder kommen als hohe Spur und Bassspur, eigene Titel als eine Spur.
            List<Identifier> spuren = lied != null
                    ? List.of(ModSounds.bandLiedHoch(lied).location(), ModSounds.bandLiedBass(lied).location())
                    : List.of(titel.location());
            for (int i = 0; i < spuren.size(); i++) {
                Tonspurhoerer.gesendet(p.getUUID(), spuren.get(i));
                // The second track (index 1) is the bass track. The flag tells Klangfeld whether
                // the song is split into high and bass tracks at all.
                int quellen = Klangfeld.quellen(i == 1 ? Klangfeld.Band.BASS : Klangfeld.Band.HOCH,
                        spuren.size() > 1);
                // The offset goes from ticks to milliseconds: 50,000,000 ns per tick divided by
                // 1,000,000 is 50 ms per tick, so 40 ticks become 2000 ms.
                ServerPlayNetworking.send(p, new LautsprecherPayloads.Start(schluessel, spuren.get(i),
                        i, quellen, ab * 50_000_000L / 1_000_000, a.hoch(), a.bass()));
            }
            // With a Klangfeld client the listener is booked only for the time left after the
            // offset. Without one the full duration is booked.
            hoerer.bekommt(p.getUUID(), spuren, jetzt, dauer - ab);
            return;
        }
        if (lied != null) {
            // Without Klangfeld the sound packets always start at the beginning of the track.
            hoerer.bekommt(p.getUUID(), bandLiedSenden(p, lied, a.boxen(), a.subs(), a.hoch(), a.bass(), seed),
                    jetzt, dauer);
        } else {
            hoerer.bekommt(p.getUUID(), List.of(titel.location()), jetzt, dauer);
            boxenSenden(p, titel, a.boxen(), a.hoch(), seed);
        }
    }

    /** Die {@code anzahl} Quellen, die dem Spieler am nächsten sind. */
    static List<Vec3> naechsteQuellen(List<Vec3> quellen, Vec3 spieler, int anzahl) {
        List<Vec3> sortiert = new ArrayList<>(quellen);
        // The input list is copied so callers keep their order. Fewer sources than anzahl returns
        // all of them.
        sortiert.sort(java.util.Comparator.comparingDouble(q -> q.distanceToSqr(spieler)));
        return sortiert.subList(0, Math.min(anzahl, sortiert.size()));
    }

    record Anlage(List<Vec3> boxen, List<BlockPos> subs, List<BlockPos> hoch, List<BlockPos> bass) {}

    /** Sucht die Anlage um dieses Pult neu. */
    static Anlage anlage(ServerLevel level, BlockPos pult) {
        // With a running party at this pult, that party's lists are rescanned in place. Otherwise
        // a throwaway Feier is scanned.
        Feier f = FEIERN.get(schluessel(level, pult));
        if (f == null) {
            f = new Feier(level, pult);
        }
        suchen(f);
        return anlageAus(f, new Vec3(pult.getX() + 0.5, pult.getY() + 1.5, pult.getZ() + 0.5));
    }

    /** Baut die Anlage aus den stehenden Boxen und Subwoofern der Feier. */
    private static Anlage anlageAus(Feier f, Vec3 pult) {
        List<Vec3> boxen = new ArrayList<>();
        for (BlockPos p : f.lautsprecher) {
            if (lautsprecherSteht(f, p)) {
                // Der Ton kommt von oberhalb der Box.
                boxen.add(new Vec3(p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5));
            }
        }
        List<BlockPos> subs = new ArrayList<>();
        for (BlockPos p : f.subwoofer) {
            if (lautsprecherSteht(f, p)) {
                subs.add(p);
            }
        }
        // hoch holds every box found, including ones folded into a stack, so stack volume and the
        // Anlage payload see all of them.
        List<BlockPos> hoch = List.copyOf(f.alleBoxen);
        if (boxen.isEmpty() && subs.isEmpty()) {
            // Keine Anlage: das Pult selbst spielt.
            boxen.add(pult);
            // With the pult as the only source, its stack holds just the pult.
            hoch = List.of(f.pult);
        }
        return new Anlage(boxen, subs, hoch, List.copyOf(f.alleSubs));
    }

    /** Lautstärke eines Stapels aus {@code anzahl} Boxen, begrenzt auf {@link #MAX_VERSTAERKUNG}. */
    static float lautstaerke(float einzeln, int anzahl) {
        // The factor is 1 + 0.25 per extra box, capped at 2. One box at BOX_LAUTSTAERKE gives 4.0,
        // three give 4.0 × 1.5 = 6.0, and five or more give 8.0. A count of 0 is treated like one
        // box.
        return einzeln * Math.min(MAX_VERSTAERKUNG, 1f + LAUTER_JE_BOX * Math.max(0, anzahl - 1));
    }

    /** Lautstärke an einer Quelle, gezählt über alle Boxen in ihrem Stapel. */
    static float lautstaerkeAn(float einzeln, BlockPos quelle, List<BlockPos> alle) {
        // The source itself counts if it is in the list. Unlike the stack test in
        // lautsprecherAuswaehlen, Y must also lie within HOEHE.
        int n = 0;
        for (BlockPos b : alle) {
            if (Math.abs(b.getX() - quelle.getX()) <= STAPEL_ABSTAND
                    && Math.abs(b.getZ() - quelle.getZ()) <= STAPEL_ABSTAND
                    && Math.abs(b.getY() - quelle.getY()) <= HOEHE) {
                n++;
            }
        }
        return lautstaerke(einzeln, n);
    }

    /** Sendet ein Band-Lied ohne Klangfeld-Client: hohe Spur von den Boxen, Bass von den nächsten Subwoofern. */
    static List<Identifier> bandLiedSenden(ServerPlayer p, BandRegeln.Lied lied, List<Vec3> boxen, List<BlockPos> subs,
                                           List<BlockPos> alleBoxen, List<BlockPos> alleSubs, long seed) {
        SoundEvent hoch = ModSounds.bandLiedHoch(lied);
        boxenSenden(p, hoch, boxen, alleBoxen, seed);
        List<BlockPos> naechste = new ArrayList<>(subs);
        // The nearest subwoofers are picked by the player's distance to the block centres.
        naechste.sort(Comparator.comparingDouble(b -> b.distToCenterSqr(p.position())));
        if (naechste.isEmpty()) {
            return List.of(hoch.location());
        }
        SoundEvent bass = ModSounds.bandLiedBass(lied);
        // At most MAX_SUBS_JE_HOERER subwoofers send bass to this player.
        for (BlockPos b : naechste.subList(0, Math.min(MAX_SUBS_JE_HOERER, naechste.size()))) {
            tonspurSenden(p, bass, Vec3.atCenterOf(b), lautstaerkeAn(BASS_LAUTSTAERKE, b, alleSubs), seed);
        }
        return List.of(hoch.location(), bass.location());
    }

    /** Sendet den Klang von den nächsten Boxen an den Spieler. */
    static void boxenSenden(ServerPlayer p, SoundEvent sound, List<Vec3> boxen, List<BlockPos> alleBoxen, long seed) {
        for (Vec3 wo : naechsteQuellen(boxen, p.position(), MAX_BOXEN_JE_HOERER)) {
            // Turns the sound point, which sits 1.0 above the box, back into the box block so its
            // stack can be counted.
            BlockPos box = BlockPos.containing(wo.x, wo.y - 1.0, wo.z);
            tonspurSenden(p, sound, wo, lautstaerkeAn(BOX_LAUTSTAERKE, box, alleBoxen), seed);
        }
    }

    private static void tonspurSenden(ServerPlayer p, SoundEvent sound, Vec3 wo, float lautstaerke, long seed) {
        Tonspurhoerer.gesendet(p.getUUID(), sound.location());
        // Volumes above 1.0 widen how far the client hears the sound. A box at 4.0 reaches about
        // 64 blocks.
        p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.RECORDS, wo.x, wo.y, wo.z, lautstaerke, 1.0F, seed));
    }

    /**
     * Entfernt abgebaute Subwoofer aus den Quellen und stoppt dann die Bassspur bei den Hörern.
     * {@code true}, wenn einer fehlte.
     */
    static boolean subsPruefen(ServerLevel level, List<BlockPos> subs, Tonspurhoerer hoerer, BandRegeln.Lied lied) {
        if (!subs.isEmpty() && lied != null) {
            // Only subwoofers in loaded chunks whose block has changed are removed. Ones in
            // unloaded chunks stay as sources.
            boolean weg = subs.removeIf(b -> level.isLoaded(b)
                    && level.getBlockState(b).getBlock() != BuehnenBloecke.SUBWOOFER);
            if (weg) {
                // One missing subwoofer stops the whole bass track for every listener, even if
                // other subwoofers remain.
                hoerer.spurStoppen(level.getServer(), ModSounds.bandLiedBass(lied).location(), Musikuhr.jetzt());
            }
            return weg;
        }
        return false;
    }

    /** Lautstärken von Box und Subwoofer in der Anlage dieses Pults. */
    public static float[] anlageLautstaerke(ServerLevel level, BlockPos pult, BlockPos box, BlockPos sub) {
        Anlage a = anlage(level, pult);
        return new float[] { lautstaerkeAn(BOX_LAUTSTAERKE, box, a.hoch()), lautstaerkeAn(BASS_LAUTSTAERKE, sub, a.bass()) };
    }

    /** Anzahl der spielenden Boxen und Subwoofer an diesem Pult. */
    public static int[] anlageZaehlen(ServerLevel level, BlockPos pult) {
        Anlage a = anlage(level, pult);
        return new int[] { a.boxen().size(), a.subs().size() };
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Feiern::tick);
        LautsprecherPayloads.register();
        // Gesetzte und abgebaute Boxen merken, damit die Anlage neu geprüft wird.
        UseBlockCallback.EVENT.register((spieler, level, hand, treffer) -> {
            // The clicked block's position is recorded, not where the placed box lands, and it is
            // recorded even if placing fails. PASS keeps normal block use going.
            if (level instanceof ServerLevel server
                    && spieler.getItemInHand(hand).getItem() instanceof BlockItem item
                    && Klangfeld.band(item.getBlock()) != null) {
                boxGeaendert(server, treffer.getBlockPos());
            }
            return InteractionResult.PASS;
        });
        PlayerBlockBreakEvents.AFTER.register((level, spieler, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel server && Klangfeld.band(state.getBlock()) != null) {
                boxGeaendert(server, pos);
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) -> dispatcher.register(
                Commands.literal("schuetzenfest")
                        .then(Commands.literal("livestream")
                                .executes(ctx -> livestreamBefehl(ctx.getSource().getPlayerOrException())))));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Only boss bars are cleared here. Light and pult blocks keep their state.
            FEIERN.values().forEach(f -> f.anzeige.removeAllPlayers());
            FEIERN.clear();
            Schunkeln.alleVergessen();
            Tonspurhoerer.nachstoppsVergessen();
            DjMikrofon.alleBeenden();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            Schunkeln.vergessen(handler.player.getUUID());
            DjMikrofon.vergessen(handler.player.getUUID());
            // A leaving player is dropped as listener from every party.
            for (Feier f : FEIERN.values()) {
                f.hoerer.vergessen(handler.player.getUUID());
            }
        });
        FestplatzEvents.GETRAENK_GETRUNKEN.register((spieler, sorte) -> {
            if (spieler.level() instanceof ServerLevel level) {
                naechste(level, spieler.position()).ifPresent(f -> f.glaeser++);
            }
        });
        // Mit leerer Hand einen Spieler anklicken: an ihn anhängen.
        UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            // Only the main hand is handled, so one click does not run twice. Tent parties get the
            // first chance.
            if (hand == InteractionHand.MAIN_HAND && spieler.getMainHandItem().isEmpty() && !spieler.isSpectator()
                    && spieler instanceof ServerPlayer wer && ziel instanceof ServerPlayer an) {
                if (Zeltfeier.spielerAnhaengen(wer, an)) {
                    return InteractionResult.SUCCESS;
                }
                return anhaengen(wer, an) ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
            return InteractionResult.PASS;
        });
    }
}
