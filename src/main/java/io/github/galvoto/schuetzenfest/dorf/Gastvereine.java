package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festbesuch.BesuchConfig;
import io.github.galvoto.schuetzenfest.festbesuch.Besuchsplan;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festbesuch.Gast;
import io.github.galvoto.schuetzenfest.musik.Stimme;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Die auswärtigen Schützenvereine, die beim Start des Umzugs antreten: die nächsten Nachbardörfer in
 * Reichweite, bei Bedarf aufgefüllt mit ausgewürfelten Vereinen aus der Umgebung.
 */
public final class Gastvereine {

    /** Höchstens so viele Gastvereine. */
    public static final int MAX_VEREINE = 5;

    /** Mindestens so viele Gastvereine; fehlende werden aus der Umgebung aufgefüllt. */
    public static final int MIN_VEREINE = 3;

    /** Mannstärke eines Vereins. */
    public static final int STAERKE = 12;

    /** Übersetzungsschlüssel der Ansage, welche Gastvereine angetreten sind. */
    public static final String ANSAGE = "umzug.schuetzenfest.ansage.gastvereine";

    private Gastvereine() {}

    /** Die nächsten Nachbarn in Reichweite, nach Entfernung sortiert, höchstens {@link #MAX_VEREINE}. */
    public static List<Besuchsplan.Nachbar> auswaehlen(List<Besuchsplan.Nachbar> nachbarn, BesuchConfig.Einstellungen e) {
        // Inactive settings mean no guest clubs at all.
        if (!e.aktiv()) return List.of();
        // The reach check is inclusive. The nearest come first, so rank 0 is the closest
        // neighbour.
        return nachbarn.stream()
            .filter(n -> n.abstand() <= e.reichweite())
            .sorted(Comparator.comparingDouble(Besuchsplan.Nachbar::abstand))
            .limit(MAX_VEREINE)
            .toList();
    }

    /**
     * Die Ausrüstung eines Vereins nach Rang: Fahne zwischen zwei Gewehren, beim ersten Verein dazu
     * Spielleute, aufgefüllt mit Gewehren bis {@link #STAERKE}.
     */
    public static List<Zugverteilung.Ausruestung> abordnung(int rang) {
        // The boolean pair is (fahne, gewehr), as trommel passes false, false.
        Zugverteilung.Ausruestung fahne = new Zugverteilung.Ausruestung(Optional.empty(), true, false);
        Zugverteilung.Ausruestung gewehr = new Zugverteilung.Ausruestung(Optional.empty(), false, true);
        // Fahne zwischen zwei Gewehrträgern.
        List<Zugverteilung.Ausruestung> liste = new ArrayList<>(List.of(gewehr, fahne, gewehr));
        // Rank 0 has 3 + 6 players, so three more rifles reach 12. Other ranks get nine rifles.
        if (rang == 0) {
            // Zwei Reihen: Trommel, Querflöte, Trommel.
            for (int reihe = 0; reihe < 2; reihe++) {
                liste.add(trommel(Stimme.KLEINE_TROMMEL));
                liste.add(trommel(Stimme.QUERFLOETE));
                liste.add(trommel(Stimme.KLEINE_TROMMEL));
            }
        }
        while (liste.size() < STAERKE) liste.add(gewehr);
        return List.copyOf(liste);
    }

    /** Ein Spielmann mit der gegebenen Stimme, ohne Fahne und Gewehr. */
    private static Zugverteilung.Ausruestung trommel(Stimme stimme) {
        return new Zugverteilung.Ausruestung(Optional.of(stimme), false, false);
    }

    /**
     * Füllt auf {@link #MIN_VEREINE} Vereine auf, wenn zu wenige echte Nachbarn kommen: ausgewürfelte
     * Vereine auf einem Kreis um den Gastgeber, außerhalb der Reichweite.
     */
    public static List<Besuchsplan.Nachbar> mitUmgebung(List<Besuchsplan.Nachbar> echte, BesuchConfig.Einstellungen e, BlockPos gastgeber, long samen) {
        // Returns the given list itself, not a copy, when inactive or already at MIN_VEREINE.
        if (!e.aktiv() || echte.size() >= MIN_VEREINE) return echte;
        List<Besuchsplan.Nachbar> liste = new ArrayList<>(echte);
        // A fixed seed yields the same filler clubs, positions and names for the same host and
        // fest.
        Random zufall = new Random(samen);
        // For example, reach 512 places fillers 768 blocks from the host, beyond any real
        // neighbour that was selected.
        double abstand = e.reichweite() + UMGEBUNG_ABSTAND;
        while (liste.size() < MIN_VEREINE) {
            double winkel = zufall.nextDouble() * Math.PI * 2;
            // The point is rounded to the block on the circle. Y stays at the host's height.
            BlockPos heimat = gastgeber.offset((int) Math.round(Math.cos(winkel) * abstand), 0,
                (int) Math.round(Math.sin(winkel) * abstand));
            String name = Vereinsname.wuerfeln(zufall);
            // Jeder Name nur einmal.
            if (liste.stream().anyMatch(n -> n.name().equals(name))) continue;
            liste.add(new Besuchsplan.Nachbar(heimat, name, abstand));
        }
        return List.copyOf(liste);
    }

    /** So weit jenseits der Reichweite liegen die aufgefüllten Vereine. */
    static final int UMGEBUNG_ABSTAND = 256;

    /** Beim Start des Umzugs in der Oberwelt: die Gastvereine treten am Anfang der Route an. */
    private static void gestartet(ServerLevel level, Route route) {
        // Only the Overworld gets guest clubs.
        if (level.dimension() != Level.OVERWORLD) return;
        MinecraftServer server = level.getServer();
        Festzustand z = Festablauf.lesen(server);
        Optional<Dorf> gastgeber = Festbesuch.gastgeber(server);
        if (!z.aktiv() || gastgeber.isEmpty()) return;
        BesuchConfig.Einstellungen e = BesuchConfig.aktuell();
        BlockPos tisch = gastgeber.get().zentrum();
        List<Besuchsplan.Nachbar> vereine = mitUmgebung(auswaehlen(Festbesuch.nachbarn(Schuetzendorf.lesen(server), gastgeber.get()), e),
            e, tisch, tisch.asLong() * 31 + z.festNummer());
        Vec3 start = route.positionBei(0);
        List<String> namen = new ArrayList<>();
        // Fillers are appended after the real neighbours, so the band goes to the nearest real
        // club, or to the first filler when there are none.
        for (int rang = 0; rang < vereine.size(); rang++) {
            if (antreten(level, gastgeber.get(), vereine.get(rang), rang, start, z)) {
                namen.add(vereine.get(rang).name());
            }
        }
        if (!namen.isEmpty()) {
            server.getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE, String.join(", ", namen)).withStyle(ChatFormatting.GREEN), false);
        }
    }

    /** Lässt einen Verein am Startpunkt erscheinen und reiht ihn in den Zug ein; true, wenn jemand kam. */
    private static boolean antreten(ServerLevel level, Dorf gastgeber, Besuchsplan.Nachbar verein, int rang, Vec3 start, Festzustand z) {
        BlockPos antritt = BlockPos.containing(start);
        // If the route start is unloaded, the club does not appear.
        if (!level.isLoaded(antritt)) return false;
        // Ankunftsstelle des Gastes, sonst der Antrittspunkt.
        BlockPos ausgang = Festbesuch.ankunftsstelle(level, gastgeber.zentrum(), verein.zentrum());
        // A null arrival point falls back to the start block.
        Gast gast = new Gast(verein.zentrum(), verein.name(), ausgang != null ? ausgang : antritt,
            z.festNummer(), z.tag());
        ThreadLocalRandom zufall = ThreadLocalRandom.current();
        boolean da = false;
        for (Zugverteilung.Ausruestung a : abordnung(rang)) {
            // Offsets run from -3 to 3, scattering members over a 7×7 area.
            BlockPos spalte = antritt.offset(zufall.nextInt(-3, 4), 0, zufall.nextInt(-3, 4));
            if (!level.isLoaded(spalte)) spalte = antritt;
            BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte);
            // Unsuitable ground sends the villager to the start column instead, without a second
            // check.
            if (!Schuetzendorf.bewohnerBoden(level.getBlockState(p.below()))) {
                p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, antritt);
            }
            Villager v = EntityTypes.VILLAGER.spawn(level, p, EntitySpawnReason.EVENT);
            // A failed spawn skips only this member. The club still counts if anyone else arrived.
            if (v == null) continue;
            Festbesuch.aufnehmen(v, gast);
            DorfUmzug.einreihen(v, Zugordnung.Zugteil.GASTVEREINE, a);
            da = true;
        }
        return da;
    }

    public static void register() {
        // Must be called once at startup, or guest clubs never appear.
        UmzugEvents.START.register(Gastvereine::gestartet);
    }
}
