/*
 * A client screen for editing a village procession route on a square map that can be zoomed and
 * panned. The view is a window of `sicht` blocks whose top-left world corner is `sx0`/`sz0`.
 * `px`/`py` and `weltX`/`weltZ` convert between that window and screen pixels, and every mouse
 * handler goes through them. Each edit first calls `merken` to push an undo snapshot, then changes
 * `punkte`, then calls `neuRechnen`, which rebuilds `strecke` through `Planerweg` and refreshes
 * the selection buttons. `senden` puts the network's start and goal back around the own points
 * before the plan goes to the server, and the constructor strips them off again when a saved plan
 * is loaded.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import io.github.galvoto.schuetzenfest.dorf.Umzugsplan;
import io.github.galvoto.schuetzenfest.dorf.UmzugsplanMenue;
import io.github.galvoto.schuetzenfest.strassen.Planerweg;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/**
 * Der Umzugsplan mit grosser Karte. Linksklick setzt einen Punkt, der auf
 * die naechste Strassenstelle springt, ein Klick auf einen Punkt (oder
 * Rechtsklick) waehlt ihn aus, Ziehen mit einer anderen Taste als links
 * verschiebt, das Rad zoomt. Die goldene Linie ist der Zugweg: ohne eigene
 * Punkte der automatische Weg des Dorfes, sonst die lokal berechnete
 * Strecke. Speichern uebergibt den Plan dem Server.
 */
public class UmzugsplanBildschirm extends Screen {

    /**
     * Prefix for every translation key on this screen; keys are built as `P` plus a suffix such as
     * "titel" or "speichern".
     */
    private static final String P = "dorf.schuetzenfest.umzugsplan.";

    /**
     * ARGB colours; the road colours below use a partial alpha so the map image stays visible
     * under the network.
     */
    private static final int WEISS = 0xFFFFFFFF;
    private static final int GRAU = 0xFFA0A0A0;
    private static final int GOLD = 0xFFFFD25A;
    private static final int STRASSE = 0xC0E8E0D0;
    private static final int FELDWEG = 0x90C8B070;

    /**
     * Width in pixels of the right-hand column that holds the buttons and the info text.
     */
    private static final int PANEL = 130;
    /** Kleinster zeigbarer Kartenausschnitt (Bloecke Kantenlaenge). */
    private static final int MIN_SICHT = 48;
    /** Treffergenauigkeit beim Auswaehlen eines Punkts (Bildschirm-Pixel). */
    private static final int TREFFER_PX = 6;

    /**
     * `n` is the edge length in blocks of the whole village area, the largest window the view may
     * show.
     */
    private final UmzugsplanMenue.Karte karte;
    private final int n;
    /**
     * Positions of the marketplace and parade-square nodes, or empty when the network has no such
     * node.
     */
    private final Optional<Punkt> start;
    private final Optional<Punkt> ziel;
    /** Die gesetzten Punkte (Start/Ziel ausgenommen). */
    private List<Umzugsplan.Punkt> punkte;
    /**
     * Where the parade stands and which way it faces, or empty if none is set.
     */
    private Optional<Umzugsplan.Paradeort> parade;

    /** Ein Zwischenstand fuer Rueckgaengig — Strecke und Bildausschnitt bleiben, wie sie sind. */
    private record Stand(List<Umzugsplan.Punkt> punkte, Optional<Umzugsplan.Paradeort> parade) {}

    /**
     * Undo and redo stacks; `push` adds at the head, so the newest snapshot is always first and
     * `merken` trims the oldest from the tail.
     */
    private final Deque<Stand> zurueck = new ArrayDeque<>();
    private final Deque<Stand> vor = new ArrayDeque<>();

    /**
     * When set, left clicks on the map place the parade instead of adding route points.
     */
    private boolean paradeWerkzeug;
    /** Die Parade steht schon auf dem Platz; der naechste Klick gibt ihr den Blick. */
    private boolean wartetAufBlick;
    /** Der per Klick ausgewaehlte Punkt (fuer Station- und Loeschen-Knopf). */
    private int gewaehlt = -1;
    /** Die lokal berechnete Strecke dieses Plans. */
    private List<Punkt> strecke = List.of();
    /** Es gibt ungespeicherte Aenderungen. */
    private boolean geaendert;

    // Geometrie, im Init bestimmt.
    private int links, oben, groesse;
    /** Sichtfenster in Bloecken; sx0/sz0 ist Welt-x/z am linken oberen Karteneck. */
    private int sx0, sz0, sicht;
    private Button stationKnopf;
    private Button loeschenKnopf;
    /**
     * Fractional drag distance in blocks, carried across drag events so slow drags still move the
     * view once a whole block has built up.
     */
    private double ziehX, ziehZ;

    public UmzugsplanBildschirm(UmzugsplanMenue.Karte karte) {
        super(Component.translatable(P + "titel", karte.name()));
        this.karte = karte;
        this.n = karte.groesse();
        Strassennetz netz = karte.netz();
        this.start = netz.ort(Strassennetz.Art.MARKTPLATZ)
                .map(i -> netz.knoten().get(i).pos());
        this.ziel = netz.ort(Strassennetz.Art.PARADEPLATZ)
                .map(i -> netz.knoten().get(i).pos());
        // Ein gespeicherter Plan kann mit Start/Ziel beginnen/enden; gezeigt
        // werden nur die Punkte dazwischen.
        List<Umzugsplan.Punkt> alle = new ArrayList<>(karte.plan().punkte());
        // A stored plan that begins within 8 blocks of the marketplace has that point dropped, so
        // it does not appear as an own point and get doubled by `senden`.
        if (!alle.isEmpty() && start.isPresent() && nahe(alle.getFirst(), start.get()))
            alle.removeFirst();
        if (!alle.isEmpty() && ziel.isPresent() && nahe(alle.getLast(), ziel.get()))
            alle.removeLast();
        this.punkte = alle;
        this.parade = karte.plan().parade();
        // Sicht = der ganze Ort.
        this.sicht = n;
        this.sx0 = karte.zentrum().getX() - n / 2;
        this.sz0 = karte.zentrum().getZ() - n / 2;
        // Runs before `init`, while `stationKnopf` is still null, so `neuRechnen` skips the button
        // refresh here.
        neuRechnen();
    }

    /**
     * Euclidean distance in blocks, inclusive; an offset of (6,6) is about 8.49 blocks and is not
     * near.
     */
    private static boolean nahe(Umzugsplan.Punkt p, Punkt q) {
        return Math.hypot(p.x() - q.x(), p.z() - q.z()) <= 8;
    }

    /**
     * Runs again on every resize and rebuilds all widgets; for a 480x300 window, groesse =
     * max(100, min(320, 260)) = 260 and links = max(10, (480-260-130-10)/2) = 40.
     */
    @Override
    protected void init() {
        // Quadratische Karte, so gross wie Fenster und Panel es hergeben.
        groesse = Math.max(100, Math.min(width - PANEL - 30, height - 40));
        links = Math.max(10, (width - groesse - PANEL - 10) / 2);
        oben = 24;

        int x = links + groesse + 10;
        int y = oben;
        boolean darf = karte.darfAendern();
        // Two half-width buttons of 63 plus a 4-pixel gap fill the 130-pixel panel.
        int halb = 63;

        // Switching tools drops any pending view click and the selection, so a half-finished
        // parade placement cannot carry over into route mode.
        addRenderableWidget(Button.builder(werkzeugText(),
                b -> {
                    paradeWerkzeug = !paradeWerkzeug;
                    wartetAufBlick = false;
                    gewaehlt = -1;
                    b.setMessage(werkzeugText());
                }).bounds(x, y, PANEL, 20).build()).active = darf;
        addRenderableWidget(Button.builder(Component.translatable(P + "rueckgaengig"),
                b -> rueckgaengig()).bounds(x, y + 24, halb, 20).build()).active = darf;
        addRenderableWidget(Button.builder(Component.translatable(P + "wiederholen"),
                b -> wiederholen()).bounds(x + PANEL - halb, y + 24, halb, 20).build()).active = darf;
        addRenderableWidget(Button.builder(Component.translatable(P + "schleife"),
                b -> schleife()).bounds(x, y + 48, PANEL, 20).build()).active = darf;
        // Clearing the own points makes the screen fall back to the village's automatic route for
        // both drawing and the length estimate.
        addRenderableWidget(Button.builder(Component.translatable(P + "standard"),
                b -> {
                    merken();
                    punkte = new ArrayList<>();
                    gewaehlt = -1;
                    neuRechnen();
                }).bounds(x, y + 72, PANEL, 20).build()).active = darf;
        addRenderableWidget(Button.builder(Component.translatable(P + "speichern"),
                b -> senden()).bounds(x, y + 100, PANEL, 20).build()).active = darf;
        // Only sends a redraw request for this village centre; nothing in this screen waits for
        // the answer.
        addRenderableWidget(Button.builder(Component.translatable(P + "neu_zeichnen"),
                b -> ClientPlayNetworking.send(new UmzugsplanMenue.NeuZeichnen(karte.zentrum())))
                .bounds(x, y + 124, halb, 20).build()).active = darf;
        // The close button stays active in read-only mode, unlike the editing buttons above.
        addRenderableWidget(Button.builder(Component.translatable(P + "schliessen"),
                b -> onClose()).bounds(x + PANEL - halb, y + 124, halb, 20).build());

        // Zum gewaehlten Punkt (nur da sichtbar).
        stationKnopf = addRenderableWidget(Button.builder(Component.empty(),
                b -> {
                    // The selection can be stale after undo or a reset, so the index is checked
                    // before use.
                    if (gewaehlt < 0 || gewaehlt >= punkte.size()) return;
                    merken();
                    Umzugsplan.Punkt p = punkte.get(gewaehlt);
                    // Replaces the point with a copy whose station is advanced by `naechste`,
                    // keeping its coordinates.
                    punkte.set(gewaehlt, new Umzugsplan.Punkt(p.x(), p.z(), p.station().naechste()));
                    neuRechnen();
                }).bounds(x, y + 152, PANEL, 20).build());
        loeschenKnopf = addRenderableWidget(Button.builder(Component.translatable(P + "punkt_loeschen"),
                b -> {
                    if (gewaehlt < 0 || gewaehlt >= punkte.size()) return;
                    merken();
                    punkte.remove(gewaehlt);
                    gewaehlt = -1;
                    neuRechnen();
                }).bounds(x, y + 176, PANEL, 20).build());
        // The buttons were just recreated, so their visibility and label must be set again from
        // the current selection.
        knoepfe();
    }

    private void knoepfe() {
        // Shown only for an editable plan and a selection that still indexes a point.
        boolean sichtbar = karte.darfAendern() && gewaehlt >= 0 && gewaehlt < punkte.size();
        stationKnopf.visible = sichtbar;
        loeschenKnopf.visible = sichtbar;
        if (sichtbar) {
            stationKnopf.setMessage(Component.translatable(P + "station",
                    Component.translatable(punkte.get(gewaehlt).station().sprachSchluessel())));
        }
    }

    private Component werkzeugText() {
        return Component.translatable(P + (paradeWerkzeug ? "werkzeug_parade" : "werkzeug_route"));
    }

    // ---- Rueckgaengig/Wiederholen ----

    private void merken() {
        // `List.copyOf` stores an unmodifiable snapshot, which later edits to `punkte` cannot
        // alter.
        zurueck.push(new Stand(List.copyOf(punkte), parade));
        // Caps history at 100 entries by dropping the oldest, which sits at the tail.
        if (zurueck.size() > 100) zurueck.removeLast();
        // Any new edit discards the redo branch.
        vor.clear();
        geaendert = true;
    }

    private void rueckgaengig() {
        if (zurueck.isEmpty()) return;
        // The current state moves onto the redo stack before the older one is restored;
        // `wiederholen` mirrors this in the other direction.
        vor.push(new Stand(List.copyOf(punkte), parade));
        setzen(zurueck.pop());
    }

    private void wiederholen() {
        if (vor.isEmpty()) return;
        zurueck.push(new Stand(List.copyOf(punkte), parade));
        setzen(vor.pop());
    }

    private void setzen(Stand s) {
        // The snapshot list is unmodifiable, so a fresh `ArrayList` is needed for the later add,
        // set and remove calls.
        punkte = new ArrayList<>(s.punkte());
        parade = s.parade();
        gewaehlt = -1;
        // Marks the plan as changed even when undo returns to the last saved state.
        geaendert = true;
        neuRechnen();
    }

    // ---- Schleife + Strecke ----

    /** Haengt einen vom Planer vorgeschlagenen Schleifenpunkt an. */
    private void schleife() {
        // Hoechstens 62 eigene Punkte.
        if (punkte.size() >= 62) return;
        // The current local route is handed to the planner as context; it is empty while no own
        // points exist.
        List<Punkt> bisher = strecke.isEmpty() ? List.of() : strecke;
        // Ab dem letzten Punkt, sonst ab dem Marktplatz.
        int[] von = punkte.isEmpty()
                ? start.map(p -> new int[]{p.x(), p.z()}).orElse(null)
                : new int[]{punkte.getLast().x(), punkte.getLast().z()};
        // Without own points and without a marketplace there is no place to start a loop from.
        if (von == null) return;
        // An undo snapshot is taken only when the planner returns a point, so a failed suggestion
        // leaves history untouched.
        Planerweg.schleife(karte.netz(), bisher, von[0], von[1], 150.0)
                .ifPresent(p -> {
                    merken();
                    punkte.add(new Umzugsplan.Punkt(p.x(), p.z(), Umzugsplan.Station.KEINE));
                    neuRechnen();
                });
    }

    /** Start, Punkte und Ziel als Reihenfolge fuer den Planer. */
    private List<int[]> mitStartUndZiel() {
        // Order sent to the planner: marketplace, own points in order, then parade square, each
        // leg present only if it exists.
        List<int[]> alle = new ArrayList<>();
        start.ifPresent(p -> alle.add(new int[]{p.x(), p.z()}));
        punkte.forEach(p -> alle.add(new int[]{p.x(), p.z()}));
        ziel.ifPresent(p -> alle.add(new int[]{p.x(), p.z()}));
        return alle;
    }

    /** Rechnet die Strecke lokal neu. */
    private void neuRechnen() {
        // With no own points, `strecke` stays empty and drawing uses the automatic route instead.
        strecke = punkte.isEmpty() ? List.of() : Planerweg.strecke(karte.netz(), mitStartUndZiel());
        // A deletion or undo can leave `gewaehlt` out of range, so visibility is recomputed; the
        // null check covers the call from the constructor.
        if (stationKnopf != null) knoepfe(); // gewaehlte Station kann weg sein
    }

    private void senden() {
        List<Umzugsplan.Punkt> alle = new ArrayList<>();
        // With no own points an empty list is sent, which clears any custom plan; otherwise start
        // and goal are wrapped around the points, matching what the constructor strips.
        if (!punkte.isEmpty()) {
            // Start und Ziel kommen aus dem Strassennetz und werden vorn und
            // hinten angehaengt.
            start.ifPresent(p -> alle.add(new Umzugsplan.Punkt(p.x(), p.z(), Umzugsplan.Station.KEINE)));
            alle.addAll(punkte);
            ziel.ifPresent(p -> alle.add(new Umzugsplan.Punkt(p.x(), p.z(), Umzugsplan.Station.KEINE)));
        }
        // Cleared before sending, without waiting for any server reply.
        geaendert = false;
        ClientPlayNetworking.send(new UmzugsplanMenue.Speichern(karte.zentrum(),
                new Umzugsplan(alle, parade)));
    }

    // ---- Ansicht & Eingabe ----

    private int x0() { return karte.zentrum().getX() - n / 2; }
    /**
     * `x0`/`z0` are the fixed corner of the whole area, unlike `sx0`/`sz0`, which move with the
     * view.
     */
    private int z0() { return karte.zentrum().getZ() - n / 2; }

    /**
     * World-to-screen mapping: with links=40, sx0=936, sicht=130 and groesse=260, world x 1000
     * maps to 40 + 64*2 = 168.
     */
    private double px(double weltX) { return links + (weltX - sx0) * groesse / (double) sicht; }
    private double py(double weltZ) { return oben + (weltZ - sz0) * groesse / (double) sicht; }

    private boolean aufKarte(double mx, double my) {
        return mx >= links && mx < links + groesse && my >= oben && my < oben + groesse;
    }

    /**
     * Inverse of `px`/`py`, giving fractional world coordinates for a screen pixel.
     */
    private double weltX(double mx) { return sx0 + (mx - links) * sicht / (double) groesse; }
    private double weltZ(double my) { return sz0 + (my - oben) * sicht / (double) groesse; }

    private void begrenzen() {
        // Keeps the window between min(48, n) and n blocks and pushes its corner back so the
        // window never leaves the area.
        sicht = Math.clamp(sicht, Math.min(MIN_SICHT, n), n);
        sx0 = Math.clamp(sx0, x0(), x0() + n - sicht);
        sz0 = Math.clamp(sz0, z0(), z0() + n - sicht);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!aufKarte(mx, my) || scrollY == 0) return super.mouseScrolled(mx, my, scrollX, scrollY);
        // Um den Zeiger herum zoomen.
        double wx = weltX(mx), wz = weltZ(my);
        // Scrolling up shrinks the window to 0.8 times its size (zoom in) and scrolling down
        // enlarges it by 1.25; sicht 128 becomes 102 or 160.
        int neu = (int) Math.round(sicht * (scrollY > 0 ? 0.8 : 1.25));
        neu = Math.clamp(neu, Math.min(MIN_SICHT, n), n);
        // Moves the corner so the world point under the cursor stays at the same pixel after the
        // zoom.
        sx0 = (int) Math.round(wx - (mx - links) * neu / (double) groesse);
        sz0 = (int) Math.round(wz - (my - oben) * neu / (double) groesse);
        sicht = neu;
        begrenzen();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Left-button drags go to the superclass; any other button pans.
        if (event.button() == 0 || !aufKarte(event.x(), event.y()))
            return super.mouseDragged(event, dx, dy);
        // The sign is inverted so the map follows the mouse; at sicht=128 and groesse=256 one
        // pixel is half a block, so two 1-pixel moves shift the view by one block.
        ziehX -= dx * sicht / (double) groesse;
        ziehZ -= dy * sicht / (double) groesse;
        // The cast truncates toward zero, so negative remainders are kept as well as positive
        // ones.
        int sx = (int) ziehX, sz = (int) ziehZ;
        if (sx != 0 || sz != 0) {
            sx0 += sx;
            sz0 += sz;
            ziehX -= sx;
            ziehZ -= sz;
            begrenzen();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doppelt) {
        if (!aufKarte(event.x(), event.y())) return super.mouseClicked(event, doppelt);
        // In read-only mode clicks on the map are consumed but change nothing.
        if (!karte.darfAendern()) return true; // nur Ansicht
        // `floor` instead of a cast so negative world coordinates land on the correct block.
        int x = (int) Math.floor(weltX(event.x()));
        int z = (int) Math.floor(weltZ(event.y()));

        if (paradeWerkzeug) {
            if (event.button() == 0) paradeKlick(x, z);
            return true;
        }

        int treffer = punktBei(event.x(), event.y());
        // A hit selects that point with any button; a right click that hits nothing returns -1 and
        // clears the selection.
        if (event.button() == 1 || treffer >= 0) {
            gewaehlt = treffer; // daneben: Auswahl aufheben
            knoepfe();
            return true;
        }
        // Other buttons on empty map space do nothing; middle-button presses are only used for
        // panning.
        if (event.button() != 0) return true;
        // Same 62-point limit as `schleife`.
        if (punkte.size() >= 62) return true; // hoechstens 62 eigene Punkte
        merken();
        // Der Punkt springt auf die naechste Strassenstelle, falls eine nahe genug ist.
        Optional<Planerweg.Stelle> s =
                Planerweg.naechsteStelle(karte.netz(), x + 0.5, z + 0.5, 6.0);
        // If no road lies within the given search distance of the block centre, the clicked block
        // itself is used.
        int px = s.map(t -> t.pos().x()).orElse(x);
        int pz = s.map(t -> t.pos().z()).orElse(z);
        punkte.add(new Umzugsplan.Punkt(px, pz, Umzugsplan.Station.KEINE));
        gewaehlt = -1;
        neuRechnen();
        return true;
    }

    /**
     * Two-step placement: the first left click sets the position and keeps the old facing, and the
     * next left click sets the facing toward the clicked block; both steps are undoable.
     */
    private void paradeKlick(int x, int z) {
        merken();
        if (wartetAufBlick && !parade.isEmpty()) {
            // atan2(-dx, dz) in Grad ist Minecraft-yaw: Nord (-z) → 180,
            // Ost (+x) → -90.
            Umzugsplan.Paradeort o = parade.get();
            double dx = x - o.x(), dz = z - o.z();
            // Clicking the parade's own block gives no direction, so the facing is kept but the
            // waiting step still ends.
            if (dx * dx + dz * dz > 0) {
                // Example: a click 10 blocks east gives atan2(-10, 0) = -90 degrees.
                float blick = (float) Math.toDegrees(Math.atan2(-dx, dz));
                parade = Optional.of(new Umzugsplan.Paradeort(o.x(), o.z(), blick));
            }
            wartetAufBlick = false;
        } else {
            parade = Optional.of(new Umzugsplan.Paradeort(x, z,
                    parade.map(Umzugsplan.Paradeort::blick).orElse(0f)));
            wartetAufBlick = true;
        }
    }

    /** Index des naechsten Punkts unter dem Klick, sonst -1. */
    private int punktBei(double mx, double my) {
        // Compares squared pixel distances against 6*6; because of `<=`, a later point at equal
        // distance replaces an earlier one.
        int beste = -1;
        double abstand = TREFFER_PX * TREFFER_PX;
        for (int i = 0; i < punkte.size(); i++) {
            var p = punkte.get(i);
            // Adds half a block so the test uses the block centre, the same spot where the point
            // is drawn.
            double dx = px(p.x() + 0.5) - mx;
            double dy = py(p.z() + 0.5) - my;
            double d = dx * dx + dy * dy;
            if (d <= abstand) {
                abstand = d;
                beste = i;
            }
        }
        return beste;
    }

    // ---- Zeichnen ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mausX, int mausY, float delta) {
        super.extractRenderState(g, mausX, mausY, delta);
        g.centeredText(font, title, width / 2, 8, GOLD);

        // Karte + Rahmen
        g.fill(links - 1, oben - 1, links + groesse + 1, oben + groesse + 1, 0xFF000000);
        // The image is used only if its size matches `n`; otherwise a dark placeholder with a
        // loading text is drawn.
        var bild = Kartenbilder.bild(karte.zentrum()).filter(b -> b.groesse() == n);
        if (bild.isPresent()) {
            // Copies the visible window out of the n-by-n texture, starting at the view offset
            // `sx0 - x0()`, and scales `sicht` texels onto `groesse` pixels.
            g.blit(RenderPipelines.GUI_TEXTURED, bild.get().textur(),
                    links, oben, sx0 - x0(), sz0 - z0(), groesse, groesse, sicht, sicht, n, n);
        } else {
            g.fill(links, oben, links + groesse, oben + groesse, 0xFF202020);
            g.centeredText(font, Component.translatable(P + "karte_laedt"),
                    links + groesse / 2, oben + groesse / 2, GRAU);
        }

        // Strassennetz darueber.
        for (Strassennetz.Kante k : karte.netz().kanten())
            linie(g, k.punkte(), k.feldweg() ? FELDWEG : STRASSE, 0);

        // Zugweg: automatisch, bis ein Punkt gesetzt ist; danach die lokal
        // berechnete Strecke.
        if (punkte.isEmpty()) {
            // The automatic route is converted to `Punkt` so it shares the drawing and length code
            // with `strecke`.
            linie(g, karte.automatisch().stream()
                    .map(p -> new Punkt(p.getX(), p.getY(), p.getZ())).toList(), GOLD, 1);
        } else {
            linie(g, strecke, GOLD, 1);
        }

        // Start/Ziel, Punkte, Parade obenauf.
        start.ifPresent(p -> punkt(g, p.x() + 0.5, p.z() + 0.5, 3, 0xFF30C030));
        // Marketplace green, parade square red; own points with a station are blue.
        ziel.ifPresent(p -> punkt(g, p.x() + 0.5, p.z() + 0.5, 3, 0xFFE03030));
        for (int i = 0; i < punkte.size(); i++) {
            var p = punkte.get(i);
            int farbe = p.station() != Umzugsplan.Station.KEINE ? 0xFF3070FF : GOLD;
            // The white radius-4 square is drawn first and the radius-3 square on top of it, which
            // leaves a one-pixel ring.
            if (i == gewaehlt) punkt(g, p.x() + 0.5, p.z() + 0.5, 4, WEISS); // Ring
            punkt(g, p.x() + 0.5, p.z() + 0.5, 3, farbe);
        }
        parade.ifPresent(o -> {
            // Blickrichtung als gepunkteter Strich.
            double[] r = o.richtung();
            // Dots every 2 blocks along the facing, out to 14 blocks from the parade.
            for (int s = 0; s <= 14; s += 2)
                punkt(g, o.x() + 0.5 + r[0] * s, o.z() + 0.5 + r[1] * s, 1, 0xFFFF40FF);
            punkt(g, o.x() + 0.5, o.z() + 0.5, 3, 0xFFFF40FF);
        });
        punkt(g, karte.zentrum().getX() + 0.5, karte.zentrum().getZ() + 0.5, 2, WEISS); // Dorfmitte

        // Panel rechts
        int x = links + groesse + 10;
        // Moves the info text below the two selection buttons while something is selected.
        int y = oben + (gewaehlt >= 0 ? 202 : 152);
        // Dauer lokal geschaetzt: Weg + Stopps.
        List<Punkt> gezeigt = punkte.isEmpty()
                ? karte.automatisch().stream().map(p -> new Punkt(p.getX(), p.getY(), p.getZ())).toList()
                : strecke;
        double laenge = Planerweg.laenge(gezeigt);
        long stationen = punkte.stream().filter(p -> p.station() != Umzugsplan.Station.KEINE).count();
        // Estimate in seconds: length divided by 1.2, plus 10 seconds for each station; 600 blocks
        // and 2 stations give 500 + 20 = 520 s, shown as 9 minutes.
        double sekunden = laenge / 1.2 + stationen * 200L / 20.0;

        g.text(font, Component.translatable(punkte.isEmpty() ? P + "info_standard" : P + "info_eigen"), x, y, GOLD);
        g.text(font, Component.translatable(P + "info_laenge", Math.round(laenge)), x, y + 11, WEISS);
        // Shows at least one minute, even for a very short route.
        g.text(font, Component.translatable(P + "info_dauer", Math.max(1L, Math.round(sekunden / 60))), x, y + 22, WEISS);
        g.text(font, Component.translatable(P + "info_stationen", stationen), x, y + 33, WEISS);
        y += 50;
        for (String z : new String[]{"hilfe_1", "hilfe_2", "hilfe_3", "hilfe_4"}) {
            g.text(font, Component.translatable(P + z), x, y, GRAU);
            y += 11;
        }
        if (paradeWerkzeug && wartetAufBlick)
            g.text(font, Component.translatable(P + "blick_setzen"), x, y + 4, GOLD);
        if (geaendert) g.text(font, Component.translatable(P + "nicht_gespeichert"), x, y + 16, 0xFFFF8060);

        // Koordinaten am Zeiger
        if (aufKarte(mausX, mausY))
            g.text(font, Component.literal((int) Math.floor(weltX(mausX)) + " / " + (int) Math.floor(weltZ(mausY))),
                    links, oben + groesse + 4, WEISS);
        if (!karte.darfAendern())
            g.text(font, Component.translatable("dorf.schuetzenfest.menue.nur_ansehen"),
                    x, oben + groesse - 10, GRAU);
    }

    /** Zeichnet einen Linienzug als kleine Kaestchen. */
    private void linie(GuiGraphicsExtractor g, List<Punkt> punkte, int farbe, int dicke) {
        // Draws each segment as squares spaced about one pixel apart, so lines of any angle stay
        // unbroken; `dicke` is the square radius.
        for (int i = 1; i < punkte.size(); i++) {
            Punkt a = punkte.get(i - 1), b = punkte.get(i);
            double ax = px(a.x() + 0.5), ay = py(a.z() + 0.5);
            double bx = px(b.x() + 0.5), by = py(b.z() + 0.5);
            // Gar nicht im Bild?
            if (Math.max(ax, bx) < links || Math.min(ax, bx) > links + groesse
                    || Math.max(ay, by) < oben || Math.min(ay, by) > oben + groesse) continue;
            // One step per pixel of screen length, with a minimum of 1 so a zero-length segment
            // still draws its end points.
            int schritte = Math.max(1, (int) Math.ceil(Math.hypot(bx - ax, by - ay)));
            for (int s = 0; s <= schritte; s++) {
                double t = s / (double) schritte;
                rechteck(g, (int) (ax + (bx - ax) * t), (int) (ay + (by - ay) * t), dicke, farbe);
            }
        }
    }

    private void punkt(GuiGraphicsExtractor g, double weltX, double weltZ, int radius, int farbe) {
        rechteck(g, (int) px(weltX), (int) py(weltZ), radius, farbe);
    }

    private void rechteck(GuiGraphicsExtractor g, int x, int y, int radius, int farbe) {
        // Draws a (2*radius+1)-pixel square clipped to the map, so markers near the edge never
        // spill onto the panel.
        int x1 = Math.max(links, x - radius);
        int y1 = Math.max(oben, y - radius);
        int x2 = Math.min(links + groesse, x + radius + 1);
        int y2 = Math.min(oben + groesse, y + radius + 1);
        if (x1 < x2 && y1 < y2) g.fill(x1, y1, x2, y2, farbe);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Verdrahtet Empfang und Oeffnen der grossen Karte. */
    public static void register() {
        Kartenbilder.register();
        // Each received map payload opens a new screen, replacing whatever screen is currently
        // shown.
        ClientPlayNetworking.registerGlobalReceiver(UmzugsplanMenue.Karte.TYPE, (payload, context) ->
                context.client().gui.setScreen(new UmzugsplanBildschirm(payload)));
    }
}
