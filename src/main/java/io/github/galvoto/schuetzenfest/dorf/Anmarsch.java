package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.umzug.Wegsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Laesst einen Bewohner Schritt fuer Schritt einem per {@link Wegsuche} gefundenen Weg zu einem
 * Ziel folgen. Ist kein Weg zu finden, das Ziel zu weit entfernt oder der Lauf zu lange unterwegs,
 * meldet der Anmarsch, dass gesprungen werden soll.
 */
public final class Anmarsch
{
    /** Schrittweite je Tick. */
    public static final double SCHRITT = 0.2;
    /** Wie weit ein Anmarsch den Weg sucht. Wer weiter braucht, wird dorthin gesprungen. */
    public static final double MAX_WEITE = 320.0;
    /** Rastergroesse in Bloecken: Start und Ziel in derselben Rasterzelle teilen sich einen
     *  gespeicherten Weg. */
    static final int RASTER = 12;
    /** Wie viele neue Wege je Tick hoechstens gesucht werden. */
    static final int SUCHEN_JE_TICK = 2;
    /** Hoechstzahl der Knoten, die eine Wegsuche untersucht. */
    static final int MAX_KNOTEN = 80_000;
    static final double ERREICHT = 0.6;
    /** Ein Lauf ohne Nachfrage wird nach so vielen Ticks vergessen. */
    static final int VERGESSEN_TICKS = 200;

    /**
     * Cache key made of the raster cells of start and goal, each packed by raster().
     */
    private record Schluessel(long von, long nach)
    {
    }

    /**
     * Per-inhabitant state. It holds the fixed path, the goal block it was planned for, the start
     * tick for the time limit, the next waypoint index and the last tick it was asked for.
     */
    private static final class Lauf
    {
        final List<Vec3> punkte;
        final BlockPos zielBlock;
        final int start;
        int index;
        int zuletzt;

        Lauf(List<Vec3> punkte, BlockPos zielBlock, int start, int index)
        {
            this.punkte = punkte;
            this.zielBlock = zielBlock;
            this.start = start;
            this.index = index;
        }
    }
    private static final Map<UUID, Lauf> LAEUFE = new HashMap<>();
    /** Gespeicherte Suchergebnisse je Rasterpaar, auch erfolglose (leeres Optional). */
    private static final Map<Schluessel, Optional<List<Vec3>>> WEGE = new HashMap<>();
    /**
     * Starts at -1 so the first call always resets the per-tick search counter.
     */
    private static int sucheTick = -1;
    private static int suchenDiesenTick;
    private static int aufgeraeumt;

    private Anmarsch()
    {
    }

    /** GELAUFEN: der Bewohner ist gegangen oder wartet auf seinen Weg. SPRINGEN: es gibt keinen
     * gangbaren Weg, der Bewohner soll versetzt werden. */
    public enum Ergebnis
    {
        GELAUFEN,
        SPRINGEN
    }

    /** Bodenabfrage, Freiheitspruefung und Versetzen des Laeufers, getrennt von der Wegfolge. */
    interface Stellen
    {
        double boden(double x, double z, double ungefaehr);

        boolean frei(double x, double y, double z);

        /** Stellt den Laeufer auf den Boden und wendet ihn nach dem Gang. */
        void setzen(Vec3 position, Vec3 richtung);
    }

    /**
     * Ein Schritt des Anmarsches. Sucht bei Bedarf einen Weg (hoechstens {@link #SUCHEN_JE_TICK}
     * Suchen je Tick, sonst wird vertagt) und setzt den Bewohner entlang des Weges weiter.
     */
    static Ergebnis schritt(ServerLevel level, LivingEntity v, Vec3 ziel, Stellen stellen)
    {
        int jetzt = level.getServer().getTickCount();
        aufraeumen(jetzt);

        Vec3 hier = v.position();
        if (hier.distanceTo(ziel) > MAX_WEITE)
        {
            LAEUFE.remove(v.getUUID());
            return Ergebnis.SPRINGEN;
        }
        BlockPos zielBlock = BlockPos.containing(ziel);
        Lauf lauf = LAEUFE.get(v.getUUID());
        // A run is kept only while the goal stays within 12 blocks (Manhattan) of the goal it was
        // planned for. A larger move forces a new lookup.
        if (lauf == null || lauf.zielBlock.distManhattan(zielBlock) > RASTER)
        {
            lauf = null;
        }
        if (lauf == null)
        {
            // null means this tick's search budget is used up. An empty Optional means the search
            // failed, and that result is cached.
            Optional<List<Vec3>> weg = weg(level, BlockPos.containing(hier), zielBlock, jetzt);
            if (weg == null)
            {
                return Ergebnis.GELAUFEN; // die Suche ist auf einen spaeteren Tick vertagt
            }
            if (weg.isEmpty())
            {
                LAEUFE.remove(v.getUUID());
                return Ergebnis.SPRINGEN; // das Ziel ist unerreichbar
            }
            // Starts at the nearest waypoint, because a cached path may have been found from
            // elsewhere in the same raster cell.
            lauf = new Lauf(weg.get(), zielBlock, jetzt, naechster(weg.get(), hier));
            LAEUFE.put(v.getUUID(), lauf);
        }
        // Marks the run as asked for, so aufraeumen keeps it.
        lauf.zuletzt = jetzt;

        // Zu lange unterwegs: aufgeben und springen
        if (jetzt - lauf.start > zeitLimit(lauf.punkte))
        {
            LAEUFE.remove(v.getUUID());
            return Ergebnis.SPRINGEN;
        }

        // Den Weg entlang: ein Schritt kann mehrere Wegpunkte ueberschreiten
        Folge f = folgen(lauf.punkte, lauf.index, hier, SCHRITT);
        lauf.index = f.index();
        Vec3 n = f.position();
        if (!level.isLoaded(BlockPos.containing(n)))
        {
            return Ergebnis.GELAUFEN; // nicht geladenes Gebiet: warten
        }
        // The waypoint height is only a hint. The ground decides the final y.
        double ny = stellen.boden(n.x, n.z, n.y);
        if (stellen.frei(n.x, ny, n.z))
        {
            // Der Kopf folgt dem Gang
            stellen.setzen(new Vec3(n.x, ny, n.z), f.richtung());
        }
        else if (lauf.index < lauf.punkte.size())
        {
            // Blockiert: direkt auf den naechsten Wegpunkt setzen, falls dort frei ist
            Vec3 w = lauf.punkte.get(lauf.index);
            double wy = stellen.boden(w.x, w.z, w.y);
            if (level.isLoaded(BlockPos.containing(w)) && stellen.frei(w.x, wy, w.z))
            {
                stellen.setzen(new Vec3(w.x, wy, w.z), f.richtung());
                // The waypoint was reached by being set onto it, so it is skipped.
                lauf.index++;
            }
        }
        return Ergebnis.GELAUFEN;
    }

    /** Wie lange ein Anmarsch unterwegs sein darf, ehe er verfaellt: das Doppelte der reinen
     * Gehzeit plus eine halbe Minute. */
    static int zeitLimit(List<Vec3> punkte)
    {
        // Example: a path 100 blocks long takes 100 / 0.2 = 500 ticks. Doubled that is 1000, plus
        // 600 gives 1600 ticks.
        return (int) Math.ceil(laenge(punkte) / Anmarsch.SCHRITT * 2.0) + 600;
    }

    /** Die Gehstrecke in der Draufsicht - die Hoehenmeter macht der Boden, nicht der Weg. */
    static double laenge(List<Vec3> punkte)
    {
        double l = 0;
        for (int i = 1; i < punkte.size(); i++)
        {
            l += horizontal(punkte.get(i), punkte.get(i - 1));
        }
        return l;
    }

    /** Der Wegpunkt, der dem Bewohner horizontal am naechsten ist. */
    static int naechster(List<Vec3> punkte, Vec3 hier)
    {
        // An empty list yields index 0.
        int beste = 0;
        double d = Double.MAX_VALUE;
        for (int i = 0; i < punkte.size(); i++)
        {
            double di = horizontal(punkte.get(i), hier);
            if (di < d)
            {
                d = di;
                beste = i;
            }
        }
        return beste;
    }

    /** Wohin ein Bewohner mit gegebenem Schritt kommt, der Index des naechsten Wegpunkts und die
     * Gehrichtung (null-Vektor, wenn er sich nicht bewegt hat). */
    record Folge(Vec3 position, int index, Vec3 richtung)
    {
    }

    /**
     * Moves up to schritt blocks horizontally along the points, starting at index. A waypoint
     * within max(rest, 0.06) is taken and the remaining distance carries on; otherwise p moves the
     * remaining distance toward it. Example: with schritt 0.2 and the next point 0.15 away, that
     * point is reached and p then moves 0.05 toward the following one. A waypoint within 0.06 is
     * taken even when less step remains, which can make rest negative and end the loop. The height
     * is copied from the waypoint, not interpolated.
     */
    static Folge folgen(List<Vec3> punkte, int index, Vec3 hier, double schritt)
    {
        Vec3 p = hier;
        Vec3 richtung = Vec3.ZERO;
        double rest = schritt;
        int i = index;
        while (i < punkte.size() && rest > 1e-6)
        {
            Vec3 w = punkte.get(i);
            double d = horizontal(w, p);
            if (d <= Math.max(rest, 0.06))
            {
                rest -= d;
                // A waypoint on the spot keeps the previous direction instead of a zero vector.
                // This direction is not normalized, unlike the one in the other branch.
                if (d > 1e-6)
                {
                    richtung = new Vec3(w.x - p.x, 0, w.z - p.z);
                }
                p = new Vec3(w.x, w.y, w.z);
                i++;
            }
            else
            {
                double fx = (w.x - p.x) / d;
                double fz = (w.z - p.z) / d;
                richtung = new Vec3(fx, 0, fz);
                // Here d is greater than max(rest, 0.06), so it is at least 0.06 and the division
                // is defined.
                p = new Vec3(p.x + fx * rest, w.y, p.z + fz * rest);
                rest = 0;
            }
        }
        return new Folge(p, i, richtung);
    }

    private static double horizontal(Vec3 a, Vec3 b)
    {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static Optional<List<Vec3>> weg(ServerLevel level, BlockPos von, BlockPos nach, int jetzt)
    {
        // Paths are shared per pair of raster cells, so the actual start and goal may lie up to
        // one cell away from the stored path.
        Schluessel s = new Schluessel(raster(von), raster(nach));
        Optional<List<Vec3>> bekannt = WEGE.get(s);
        if (bekannt != null)
        {
            return bekannt;
        }
        if (sucheTick != jetzt)
        {
            sucheTick = jetzt;
            suchenDiesenTick = 0;
        }
        if (suchenDiesenTick >= SUCHEN_JE_TICK)
        {
            return null; // vertagt, nicht gemerkt: ein spaeterer Tick sucht erneut
        }
        suchenDiesenTick++;
        Optional<List<Vec3>> gefunden = Wegsuche
                .suchen(new WeltGelaende(level), von, nach, MAX_KNOTEN)
                .map(w ->
                {
                    List<Vec3> punkte = new ArrayList<>();
                    for (BlockPos p : Wegsuche.ausduennen(w))
                    {
                        punkte.add(Vec3.atBottomCenterOf(p));
                    }
                    // An unmodifiable copy, because the cache hands the same list to several
                    // inhabitants.
                    return List.copyOf(punkte);
                });
        // Failures are cached too, so an unreachable goal is not searched again until the cache is
        // cleared.
        WEGE.put(s, gefunden);
        return gefunden;
    }

    static long raster(BlockPos p)
    {
        // floorDiv rounds negative coordinates down: x = -1 falls into cell -1, x = 11 into cell 0
        // and x = 12 into cell 1. Height is ignored.
        return BlockPos.asLong(Math.floorDiv(p.getX(), RASTER), 0, Math.floorDiv(p.getZ(), RASTER));
    }

    /** Ob dieser Bewohner gerade einen Anmarsch ablaeuft. */
    public static boolean unterwegs(UUID wer)
    {
        return LAEUFE.containsKey(wer);
    }

    static void angekommen(UUID wer)
    {
        LAEUFE.remove(wer);
    }

    private static void aufraeumen(int jetzt)
    {
        // Runs at most every 100 ticks. A tick count below the last cleanup, as after a counter
        // reset, forces a run.
        if (jetzt - aufgeraeumt < 100 && jetzt >= aufgeraeumt)
        {
            return;
        }
        aufgeraeumt = jetzt;
        for (Iterator<Lauf> it = LAEUFE.values().iterator(); it.hasNext(); )
        {
            // Runs not asked for in more than 200 ticks are dropped.
            if (jetzt - it.next().zuletzt > VERGESSEN_TICKS)
            {
                it.remove();
            }
        }
        // Der Wege-Speicher wird geleert, wenn niemand mehr laeuft oder er zu gross wird
        if (LAEUFE.isEmpty() || WEGE.size() > 256)
        {
            WEGE.clear();
        }
    }
}
