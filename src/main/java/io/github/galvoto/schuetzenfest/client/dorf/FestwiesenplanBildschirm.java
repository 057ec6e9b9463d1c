/*
 * Client screen (Fabric) for arranging stands on a grid-based festival meadow, drawn over the map
 * colours the server sends in a `Karte` payload. The constructor copies the plan's placements into
 * the mutable list `plaetze`, which every edit works on. Each edit records an undo snapshot with
 * `merken` before it changes the list. Mouse and key handlers share the selection, hold and drag
 * flags, which drive how clicks, drags and releases act. Each frame the whole plan is checked
 * again, the button states are updated, and the list, map, stands, held-stand ghost and tooltip
 * are drawn. Saving sends a `Speichern` payload carrying the current plan.
 */
package io.github.galvoto.schuetzenfest.client.dorf;

import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplaene;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.MapColor;
import org.lwjgl.glfw.GLFW;

/**
 * Festwiesenplan: Anordnen der Stände auf der Festwiese.
 *
 * Stände werden aus der Standliste gezogen oder auf der Karte bewegt, gedreht und wieder
 * abgeräumt.
 */
public class FestwiesenplanBildschirm extends Screen {

    /**
     * Prefix shared by every translation key of this screen, so a key such as "drehen" becomes P +
     * "drehen".
     */
    private static final String P = "festaufbau.schuetzenfest.plan.";

    /**
     * Grid size of the meadow in cells; `karteZeichnen` indexes the colour array as row j times W
     * plus column i.
     */
    private static final int W = Festwiesenplan.breite();
    private static final int D = Festwiesenplan.tiefe();

    private static final int WEISS = 0xFFFFFFFF, GRAU = 0xFFA0A0A0, GOLD = 0xFFFFD25A;
    private static final int ROT = 0xFFFF4040, GRUEN = 0xFF60E060;

    /**
     * Width of the stand list in pixels; the map starts 10 pixels to its right.
     */
    private static final int LISTE = 150;
    private static final int ZEILE = 12;
    private static final int KOPF = 30; // Platz für zwei Infozeilen über der Karte
    private static final int FUSS = 28;
    /**
     * Upper zoom bound in pixels per block; if the fitting zoom is already larger, the fitting
     * zoom is used as the bound.
     */
    private static final double MAX_ZOOM = 14.0;
    /**
     * Maximum number of undo snapshots kept; older ones are dropped from the tail.
     */
    private static final int VERLAUF = 50;

    /**
     * Payload with the map name, plan, prices, colours, cash, centre and permission flags; it is
     * read but never changed.
     */
    private final Festwiesenplaene.Karte karte;
    /**
     * Working copy of the placements; list order matters, because later entries are drawn on top
     * and are found first by `unter`.
     */
    private final List<Festwiesenplan.Stellplatz> plaetze;

    /** Zeile der Standliste: Gruppenkopf oder Stand. */
    private record Zeile(String kopf, Festwiesenplan.Stand stand) {
    }

    /**
     * Stand list rows in display order: each group heading is followed by its stands.
     */
    private final List<Zeile> zeilen = new ArrayList<>();
    /**
     * Undo stack of immutable snapshots, with the newest at the head.
     */
    private final Deque<List<Festwiesenplan.Stellplatz>> verlauf = new ArrayDeque<>();

    /** Ausgewählter oder gerade gezogener Stand. */
    private Festwiesenplan.Stand gewaehlt;

    /** Stand, der am Mauszeiger hängt und per Klick abgesetzt wird. */
    private Festwiesenplan.Stand haelt;
    /**
     * Rotation (0 to 3) used when the held stand is put down; it cycles on each rotate.
     */
    private int haltDrehung;

    /** Verschieben eines gesetzten Standes per Ziehen. */
    private boolean ziehtStand;
    /**
     * True once the current drag has actually moved the stand, so that one drag records exactly
     * one undo snapshot.
     */
    private boolean gezogen;
    /**
     * Offset from the grabbed cell to the stand's centre, so that a stand grabbed off-centre does
     * not jump under the cursor.
     */
    private int greifX, greifZ;

    /** Ziehen auf der leeren Karte: Verschiebt die Ansicht. */
    private boolean schiebt;
    /**
     * Measured as the sum of absolute dx and dy; a right-click release with under 4 pixels of
     * movement counts as a click.
     */
    private double weg; // gesamte bewegte Distanz, unterscheidet Klick von Ziehen
    /**
     * Mouse button of the current press, or -1 when no press is active.
     */
    private int druckKnopf = -1;
    /**
     * True while a press that picked a stand from the list is held; releasing it over the map
     * drops the stand there (drag and drop).
     */
    private boolean druckAufListe;

    /** Ansicht: Bildpunkte je Block und Bildschirmlage der linken oberen Kartenecke. */
    private double s, ansX, ansY;
    /**
     * Keeps zoom and pan across later `init` calls, such as after a resize, instead of resetting
     * the view to the whole meadow.
     */
    private boolean ansichtGesetzt;

    /**
     * Top pixel of the list, and the index of the first visible row.
     */
    private int listeOben, listeVersatz;
    /**
     * Left, top, width and height of the map viewport in screen pixels; the width and height are
     * at least 40 even in tiny windows.
     */
    private int kL, kO, kB, kH;

    private Button drehenKnopf, entfernenKnopf, zurueckKnopf, speichernKnopf;

    public FestwiesenplanBildschirm(Festwiesenplaene.Karte karte) {
        super(Component.translatable(P + "titel", karte.name()));
        this.karte = karte;
        // For a map that is not the player's own, only placements whose price is 0 are kept, so
        // paid stands are dropped from the copy.
        this.plaetze = new ArrayList<>(karte.plan().plaetze().stream()
                // Bei fremden Karten nur kostenlose Stände übernehmen
                .filter(p -> karte.eigener() || preis(p.stand()) == 0)
                .toList());
        zeilenBauen();
    }

    /**
     * Groups are filled in this order. A mandatory stand appears only under the first heading. A
     * non-mandatory stand with both the fairground-ride and building flags matches both the second
     * and the third predicate.
     */
    private void zeilenBauen() {
        gruppe("gruppe_pflicht", Festwiesenplan.Stand::pflicht);
        gruppe("gruppe_fahrgeschaefte", s -> !s.pflicht() && s.fahrgeschaeft());
        gruppe("gruppe_buden", s -> !s.pflicht() && s.bauwerk());
        gruppe("gruppe_sonstiges", s -> !s.pflicht() && !s.bauwerk() && !s.fahrgeschaeft());
    }

    /**
     * Collects the matching stands in enum order; the heading row is added only if at least one
     * stand matches.
     */
    private void gruppe(String kopf, java.util.function.Predicate<Festwiesenplan.Stand> passt) {
        java.util.List<Zeile> l = new ArrayList<>();
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values())
            if (passt.test(s)) l.add(new Zeile(null, s));
        if (!l.isEmpty()) {
            zeilen.add(new Zeile(kopf, null));
            zeilen.addAll(l);
        }
    }

    @Override
    protected void init() {
        // Computes the viewport from the window size on every init; the list top follows the map
        // top.
        kL = LISTE + 10;
        kO = KOPF;
        kB = Math.max(40, this.width - kL - 6);
        kH = Math.max(40, this.height - KOPF - FUSS - 2);
        listeOben = kO;
        // The first init fits the whole meadow. Later inits raise the zoom to the new minimum if
        // needed and clamp the pan to the new viewport.
        if (!ansichtGesetzt) {
            ganzeWiese();
            ansichtGesetzt = true;
        } else {
            s = Math.max(s, minZoom());
            begrenzen();
        }

        boolean darf = karte.darfAendern();
        // Seven buttons of equal width with 3-pixel gaps and 6-pixel margins; for example, a width
        // of 400 gives (400 - 12 - 18) / 7 = 52 pixels each.
        int n = 7, bw = (this.width - 12 - (n - 1) * 3) / n, y = this.height - FUSS + 4, x = 6;
        drehenKnopf = addRenderableWidget(
                Button.builder(Component.translatable(P + "drehen"), b -> drehen()).bounds(x, y, bw, 20).build());
        x += bw + 3;
        entfernenKnopf = addRenderableWidget(
                Button.builder(Component.translatable(P + "knopf_entfernen"), b -> entfernen(gewaehlt)).bounds(x, y, bw, 20).build());
        x += bw + 3;
        zurueckKnopf = addRenderableWidget(
                Button.builder(Component.translatable(P + "zurueck"), b -> zurueck()).bounds(x, y, bw, 20).build());
        x += bw + 3;
        // Clearing keeps the mandatory stands and records a snapshot first, so the action can be
        // undone.
        addRenderableWidget(Button.builder(Component.translatable(P + "knopf_leeren"), b -> {
            merken();
            plaetze.removeIf(p -> !p.stand().pflicht());
        }).bounds(x, y, bw, 20).build()).active = darf;
        x += bw + 3;
        // Discard sends `Speichern` with the true flag and the empty plan. It is enabled only with
        // change permission on the player's own map.
        addRenderableWidget(Button.builder(Component.translatable(P + "knopf_verwerfen"), b ->
                ClientPlayNetworking.send(new Festwiesenplaene.Speichern(karte.zentrum(), true,
                        Festwiesenplan.LEER))).bounds(x, y, bw, 20).build()).active = darf && karte.eigener();
        x += bw + 3;
        // The enabled state and label of this button are set each frame in `extractRenderState`,
        // based on errors and cost.
        speichernKnopf = addRenderableWidget(Button.builder(Component.translatable(P + "speichern"), b ->
                ClientPlayNetworking.send(new Festwiesenplaene.Speichern(karte.zentrum(), false, plan()))
        ).bounds(x, y, bw, 20).build());
        x += bw + 3;
        addRenderableWidget(Button.builder(Component.translatable(P + "schliessen"), b -> onClose())
                .bounds(x, y, bw, 20).build());
    }

    /**
     * Looks up the price by enum ordinal; a stand beyond the end of the price array costs 0.
     */
    private int preis(Festwiesenplan.Stand s) {
        int[] p = karte.preise();
        return s.ordinal() < p.length ? p[s.ordinal()] : 0;
    }

    /**
     * Sums the price of every placed stand as a long, so many large prices cannot overflow int.
     */
    private long kosten() {
        long k = 0;
        for (Festwiesenplan.Stellplatz p : plaetze) k += preis(p.stand());
        return k;
    }

    private Festwiesenplan plan() {
        return new Festwiesenplan(plaetze);
    }

    /**
     * Null gives empty. `setzen` removes any earlier placement of the same stand, so the first
     * match is the only one.
     */
    private java.util.Optional<Festwiesenplan.Stellplatz> platz(Festwiesenplan.Stand s) {
        if (s == null) return java.util.Optional.empty();
        return plaetze.stream().filter(p -> p.stand() == s).findFirst();
    }

    /**
     * `floorDiv` rounds toward negative infinity; for cells -3 to 0 the centre is -2, whereas
     * integer division would give -1.
     */
    private static int mitteX(Festwiesenplan.Rechteck f) {
        return Math.floorDiv(f.xVon() + f.xBis(), 2);
    }

    private static int mitteZ(Festwiesenplan.Rechteck f) {
        return Math.floorDiv(f.zVon() + f.zBis(), 2);
    }

    // === Auswahl, Halten, Bearbeiten ===============================================

    private void merken() {
        // Stores an immutable copy, so later edits to `plaetze` do not change the snapshot; the
        // oldest entries are trimmed to VERLAUF.
        verlauf.push(List.copyOf(plaetze));
        while (verlauf.size() > VERLAUF) verlauf.removeLast();
    }

    /**
     * Restores the newest snapshot; the selection is cleared if the selected stand is not placed
     * in the restored plan.
     */
    private void zurueck() {
        if (verlauf.isEmpty()) return;
        plaetze.clear();
        plaetze.addAll(verlauf.pop());
        if (platz(gewaehlt).isEmpty()) gewaehlt = null;
    }

    /** Ersetzt den Stellplatz des Standes in der Liste. */
    private void setzen(Festwiesenplan.Stellplatz neu) {
        // Remove then add keeps at most one placement per stand and moves the re-placed stand to
        // the end, so it lies on top.
        plaetze.removeIf(p -> p.stand() == neu.stand());
        plaetze.add(neu);
    }

    /**
     * A placed stand is rebuilt around its current centre with rotation + 1. Rotating the held
     * stand changes only `haltDrehung` and records no snapshot, because the plan is unchanged.
     */
    private void drehen() {
        if (!karte.darfAendern()) return;
        if (haelt != null) { // Gehaltener Stand: nur die Drehung für das Absetzen ändern
            haltDrehung = (haltDrehung + 1) % 4;
            return;
        }
        platz(gewaehlt).ifPresent(p -> {
            merken();
            Festwiesenplan.Rechteck f = p.flaeche();
            setzen(Festwiesenplan.mitMitte(p.stand(), mitteX(f), mitteZ(f), p.drehung() + 1));
        });
    }

    private void entfernen(Festwiesenplan.Stand s) {
        // Ignores null, mandatory and unplaced stands before `merken`, so a no-op removal adds no
        // undo entry.
        if (!karte.darfAendern() || s == null || s.pflicht() || platz(s).isEmpty()) return;
        merken();
        plaetze.removeIf(p -> p.stand() == s);
        if (gewaehlt == s) gewaehlt = null;
    }

    /**
     * Puts the held stand down centred on the cell under the cursor without checking it; invalid
     * placements are then marked red and block saving.
     */
    private void absetzen(double mx, double my) {
        merken();
        setzen(Festwiesenplan.mitMitte(haelt, feldX(mx), feldZ(my), haltDrehung));
        gewaehlt = haelt;
        haelt = null;
    }

    // === Ansicht ===================================================================

    private double minZoom() {
        // Die ganze Wiese muss hineinpassen.
        return Math.min((double) kB / W, (double) kH / D);
    }

    /**
     * Fits the whole meadow and centres it. Example: kB 400, kH 200 and a 200 by 200 meadow give s
     * = 1, ansX = kL + 100 and ansY = kO.
     */
    private void ganzeWiese() {
        s = minZoom();
        ansX = kL + (kB - W * s) / 2;
        ansY = kO + (kH - D * s) / 2;
    }

    /**
     * When the map is larger than the viewport, its edges cannot move inside the view; when it is
     * smaller, it cannot leave the view. Example: kL 160, kB 400, W 200 and s 4 bound ansX between
     * -240 and 160.
     */
    private void begrenzen() {
        double lo = Math.min(kL, kL + kB - W * s);
        double hi = Math.max(kL, kL + kB - W * s);
        ansX = Math.clamp(ansX, lo, hi);
        lo = Math.min(kO, kO + kH - D * s);
        hi = Math.max(kO, kO + kH - D * s);
        ansY = Math.clamp(ansY, lo, hi);
    }

    private void zentrieren(Festwiesenplan.Rechteck f) {
        // Puts the centre of the rectangle's inclusive cell span at the viewport centre, using the
        // same offsets as `px` and `py`. For cells x 0 to 3 the centre is 2.0; for z 0 to 3 the
        // span runs from 128 - 3 down to 128 + 1, so its centre offset is 128 - 1.
        ansX = kL + kB / 2.0 - ((f.xVon() + f.xBis() + 1) / 2.0 + 123.0) * s;
        ansY = kO + kH / 2.0 - (128.0 - (f.zVon() + f.zBis() - 1) / 2.0) * s;
        begrenzen();
    }

    // Feld x = -123, z = 128 liegt an der linken oberen Kartenecke
    private int px(int x) {
        // Column offset x + 123 matches index i in the colour array, and cell -123 starts at
        // `ansX`. Flooring lets neighbouring cells share an edge pixel.
        return (int) Math.floor(ansX + (x + 123) * s);
    }

    private int py(int z) {
        // z grows upward on screen: z 128 is the top row (j = 0), and higher z lies higher.
        return (int) Math.floor(ansY + (128 - z) * s);
    }

    private boolean aufKarte(double mx, double my) {
        return mx >= kL && mx < kL + kB && my >= kO && my < kO + kH;
    }

    /**
     * The list spans x 4 to 154 and ends at the bottom of the map.
     */
    private boolean aufListe(double mx, double my) {
        return mx >= 4 && mx < 4 + LISTE && my >= listeOben && my < kO + kH;
    }

    private int feldX(double mx) {
        // Inverse of `px`. `floor` precedes the cast because casting truncates toward zero: a
        // cursor half a cell left of `ansX` gives -124, not -123.
        return -123 + (int) Math.floor((mx - ansX) / s);
    }

    private int feldZ(double my) {
        // Inverse of `py`; moving the cursor down lowers z.
        return 128 - (int) Math.floor((my - ansY) / s);
    }

    private java.util.Optional<Festwiesenplan.Stellplatz> unter(int x, int z) {
        for (int i = plaetze.size() - 1; i >= 0; i--) // Zuletzt gesetzt liegt obenauf
            if (plaetze.get(i).flaeche().enthaelt(x, z)) return java.util.Optional.of(plaetze.get(i));
        return java.util.Optional.empty();
    }

    /**
     * At least 1, so that scroll clamping and the scroll bar still work in very small windows.
     */
    private int sichtbareZeilen() {
        return Math.max(1, (kO + kH - listeOben) / ZEILE);
    }

    private java.util.Optional<Zeile> zeileBei(double mx, double my) {
        if (!aufListe(mx, my)) return java.util.Optional.empty();
        // Row index is the scroll offset plus whole rows below the top; for example 30 pixels down
        // gives `listeVersatz` + 2.
        int i = listeVersatz + (int) ((my - listeOben) / ZEILE);
        return i >= 0 && i < zeilen.size() ? java.util.Optional.of(zeilen.get(i)) : java.util.Optional.empty();
    }

    // === Eingaben ==================================================================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doppelt) {
        double mx = event.x(), my = event.y();
        // Resets per-press state, which the drag and release handlers then read.
        druckKnopf = event.button();
        druckAufListe = false;
        weg = 0;

        java.util.Optional<Zeile> zeile = zeileBei(mx, my);
        if (zeile.isPresent()) {
            Festwiesenplan.Stand s = zeile.get().stand();
            // Heading rows take the click and do nothing.
            if (s == null) return true;
            // Right-click on a stand row removes that stand via `entfernen`, which ignores
            // mandatory and unplaced stands.
            if (event.button() == 0) {
                java.util.Optional<Festwiesenplan.Stellplatz> steht = platz(s);
                // The stand is already placed, so it is selected and the view jumps to it instead
                // of the stand being picked up again.
                if (steht.isPresent()) { // Gesetzte Stände springen auf der Karte an
                    gewaehlt = s;
                    haelt = null;
                    zentrieren(steht.get().flaeche());
                } else if (karte.darfAendern()) { // Ohne Änderungsrecht nur ansehen
                    // Picking up sets both a hold for a later click on the map and a drag from the
                    // list; either one puts the stand down.
                    haelt = s;
                    haltDrehung = 0;
                    gewaehlt = s;
                    druckAufListe = true;
                }
            } else if (event.button() == 1) entfernen(s);
            return true;
        }

        if (aufKarte(mx, my)) {
            int x = feldX(mx), z = feldZ(my);
            java.util.Optional<Festwiesenplan.Stellplatz> da = unter(x, z);
            if (event.button() == 0) {
                // While holding a stand, any left-click on the map puts it down, even over another
                // stand.
                if (haelt != null) {
                    absetzen(mx, my);
                } else if (da.isPresent()) {
                    // Selecting always works; starting a drag needs change permission.
                    gewaehlt = da.get().stand();
                    if (karte.darfAendern()) {
                        Festwiesenplan.Rechteck f = da.get().flaeche();
                        ziehtStand = true;
                        gezogen = false;
                        greifX = x - mitteX(f);
                        greifZ = z - mitteZ(f);
                    }
                } else {
                    // Left-click on empty map clears the selection and starts panning.
                    gewaehlt = null;
                    schiebt = true;
                }
            } else schiebt = true; // Andere Knöpfe schieben; Rechtsklick ohne Ziehen entfernt beim Loslassen
            return true;
        }
        // Clicks outside the list and map go to the buttons.
        return super.mouseClicked(event, doppelt);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Accumulated for every drag, so the release handler can tell a click from a drag.
        weg += Math.abs(dx) + Math.abs(dy);
        if (ziehtStand && event.button() == 0) {
            platz(gewaehlt).ifPresent(p -> {
                // New centre is the cursor cell minus the grab offset; grabbing cell 5 of a stand
                // centred at 3 gives greifX 2, and the cursor at 9 then puts the centre at 7.
                int mx = feldX(event.x()) - greifX;
                int mz = feldZ(event.y()) - greifZ;
                Festwiesenplan.Rechteck f = p.flaeche();
                // An unchanged centre returns early, so no snapshot is taken until the stand
                // really moves.
                if (mx == mitteX(f) && mz == mitteZ(f)) return;
                if (!gezogen) { // Erst merken, sobald der Stand wirklich bewegt wird
                    merken();
                    gezogen = true;
                }
                setzen(Festwiesenplan.mitMitte(p.stand(), mx, mz, p.drehung()));
            });
            return true;
        }
        // Pans by the raw pixel delta, then clamps the pan like every other view change.
        if (schiebt) {
            ansX += dx;
            ansY += dy;
            begrenzen();
            return true;
        }
        if (druckAufListe) return true; // Halten dauert
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Computed before the flags are reset, so the release is still reported as handled.
        boolean warUnser = ziehtStand || schiebt || druckAufListe;
        // Ends a drag from the list over the map; released elsewhere, the stand stays held for a
        // later click.
        if (druckAufListe && haelt != null && aufKarte(event.x(), event.y())) {
            absetzen(event.x(), event.y());
        } else if (schiebt && event.button() == 1 && druckKnopf == 1 && weg < 4 && aufKarte(event.x(), event.y())) {
            // Right button pressed and released with under 4 pixels of movement over the map
            // removes the topmost stand under the cursor.
            unter(feldX(event.x()), feldZ(event.y())).ifPresent(p -> entfernen(p.stand()));
        }
        // All press and drag flags are cleared on every release, whichever branch ran.
        ziehtStand = false;
        schiebt = false;
        druckAufListe = false;
        druckKnopf = -1;
        return warUnser || super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (scrollY != 0 && aufListe(mx, my)) {
            // Moves 3 rows per notch; `signum` turns any fractional scroll into a single step, and
            // the clamp stops at the last full page.
            listeVersatz = Math.clamp(listeVersatz - (int) Math.signum(scrollY) * 3, 0,
                    Math.max(0, zeilen.size() - sichtbareZeilen()));
            return true;
        }
        if (scrollY != 0 && aufKarte(mx, my)) {
            // Keeps the map point under the cursor fixed while zooming: its cell position is taken
            // before and the pan is re-solved after.
            double bx = (mx - ansX) / s, by = (my - ansY) / s; // Kartenpunkt unter dem Mauszeiger
            // Each notch scales by 1.2, so 2.0 becomes 2.4. The upper bound of `Math.max` keeps
            // min at or below max, which `Math.clamp` requires.
            s = Math.clamp(s * Math.pow(1.2, scrollY), minZoom(), Math.max(minZoom(), MAX_ZOOM));
            ansX = mx - bx * s;
            ansY = my - by * s;
            begrenzen();
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        boolean strg = event.hasControlDown();
        // Escape cancels a hold without closing; otherwise it goes to the superclass.
        if (key == GLFW.GLFW_KEY_ESCAPE && haelt != null) { // Halten abbrechen
            haelt = null;
            return true;
        }
        if (key == GLFW.GLFW_KEY_Z && strg) { // Rückgängig
            zurueck();
            return true;
        }
        // R rotates without checking modifiers.
        if (key == GLFW.GLFW_KEY_R) { // Drehen
            drehen();
            return true;
        }
        if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) { // Entfernen
            entfernen(gewaehlt);
            return true;
        }
        // Space resets the view to the whole meadow, as on first open.
        if (key == GLFW.GLFW_KEY_SPACE) { // Ganze Wiese zeigen
            ganzeWiese();
            return true;
        }
        return super.keyPressed(event);
    }

    // === Zeichnen ==================================================================

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mausX, int mausY, float delta) {
        // Re-validates every placement against the full plan each frame; the per-stand results
        // drive border colours and tooltips.
        Festwiesenplan plan = plan();
        Map<Festwiesenplan.Stand, Festwiesenplan.Fehler> fehlerJe = new EnumMap<>(Festwiesenplan.Stand.class);
        int fehler = 0;
        for (Festwiesenplan.Stellplatz p : plaetze) {
            Festwiesenplan.Fehler f = plan.fehler(p);
            fehlerJe.put(p.stand(), f);
            if (f != Festwiesenplan.Fehler.OK) fehler++;
        }
        long kosten = kosten();
        boolean darf = karte.darfAendern();
        // Saving needs change permission, no errors and cost within the cash; with a positive cost
        // the label turns into a buy label showing the cost.
        speichernKnopf.active = darf && fehler == 0 && kosten <= karte.kasse();
        speichernKnopf.setMessage(kosten > 0
                ? Component.translatable(P + "kaufen", kosten)
                : Component.translatable(P + "speichern"));
        java.util.Optional<Festwiesenplan.Stellplatz> wahl = platz(gewaehlt);
        drehenKnopf.active = darf && (haelt != null || wahl.isPresent());
        // `gewaehlt` is non-null here, because `wahl` is present only for a non-null stand.
        entfernenKnopf.active = darf && wahl.isPresent() && !gewaehlt.pflicht();
        zurueckKnopf.active = darf && !verlauf.isEmpty();

        // Widgets are handled by the superclass before this screen's own texts, list and map.
        super.extractRenderState(g, mausX, mausY, delta);

        g.centeredText(font, title, this.width / 2, 5, GOLD);
        g.text(font, Component.translatable(darf ? P + "hilfe" : "dorf.schuetzenfest.menue.nur_ansehen"), kL, 17, GRAU);

        // The cash line shows the cost next to the cash when it is positive, and is drawn in red
        // when the cost exceeds the cash.
        Component geld = kosten > 0
                ? Component.translatable(P + "kasse_kosten", karte.kasse(), kosten)
                : Component.translatable(P + "kasse", karte.kasse());
        g.text(font, geld, this.width - 6 - font.width(geld), 17,
                kosten <= karte.kasse() ? GOLD : ROT);
        if (fehler > 0) {
            Component f = Component.translatable(P + "fehler", fehler);
            g.text(font, f, 6, 5, ROT);
        }

        listeZeichnen(g, mausX, mausY);

        // Karte mit Rahmen, bunten Ständen und Fehlermarkierung
        g.fill(kL - 1, kO - 1, kL + kB + 1, kO + kH + 1, 0xFF000000);
        // Black frame first, then the map, then the stands in list order, so later placements
        // cover earlier ones.
        karteZeichnen(g);
        for (Festwiesenplan.Stellplatz p : plaetze) {
            boolean ok = fehlerJe.get(p.stand()) == Festwiesenplan.Fehler.OK;
            // Red marks an error and takes precedence over the white of the selection; other
            // stands get a black border.
            int rand = !ok ? ROT : p.stand() == gewaehlt ? WEISS : 0xFF000000;
            standZeichnen(g, p, farbe(p.stand(), 176), rand, true);
        }

        // Preview of the held stand at the cursor with half transparency: white border if placing
        // it there is valid, red otherwise.
        if (haelt != null && aufKarte(mausX, mausY)) {
            Festwiesenplan.Stellplatz geist = Festwiesenplan.mitMitte(haelt, feldX(mausX), feldZ(mausY), haltDrehung);
            java.util.List<Festwiesenplan.Stellplatz> mit = new ArrayList<>(plaetze);
            mit.add(geist); // Nur der Stand in der Hand wird geprüft, nicht der ganze Plan
            boolean ok = new Festwiesenplan(mit).fehler(geist) == Festwiesenplan.Fehler.OK;
            standZeichnen(g, geist, farbe(haelt, 128), ok ? WEISS : ROT, true);
        }

        Component dorf = Component.translatable(P + "dorf");
        // The village label sits just below the z -2 row, centred between columns -123 and 66 and
        // clamped to the map width.
        int dorfY = py(-2) + 2;
        if (dorfY + 9 <= kO + kH) { // Beschriftung nur, wenn sie noch in die Karte passt
            g.centeredText(font, dorf,
                    Math.clamp((px(-123) + px(66)) / 2,
                            kL + font.width(dorf) / 2, kL + kB - font.width(dorf) / 2),
                    dorfY, GRAU);
        }

        // Tooltip target: the stand under the cursor on the map while not holding or dragging,
        // otherwise the hovered list row, otherwise the dragged stand.
        Festwiesenplan.Stand zeige = null;
        if (aufKarte(mausX, mausY) && haelt == null && !ziehtStand)
            zeige = unter(feldX(mausX), feldZ(mausY)).map(Festwiesenplan.Stellplatz::stand).orElse(null);
        else if (aufListe(mausX, mausY)) zeige = zeileBei(mausX, mausY).map(Zeile::stand).orElse(null);
        else if (ziehtStand) zeige = gewaehlt;
        if (zeige != null) hinweis(g, zeige, fehlerJe, mausX, mausY);
    }

    /**
     * Panel background, then visible rows, then a scroll bar when the rows do not all fit.
     */
    private void listeZeichnen(GuiGraphicsExtractor g, int mausX, int mausY) {
        g.fill(3, kO - 1, 155, kO + kH + 1, 0xC0101010);
        int n = sichtbareZeilen();
        // Re-clamped each frame, because the number of visible rows changes with the window size.
        listeVersatz = Math.clamp(listeVersatz, 0, Math.max(0, zeilen.size() - n));
        for (int i = 0; i < n && listeVersatz + i < zeilen.size(); i++) {
            Zeile z = zeilen.get(listeVersatz + i);
            int y = listeOben + i * ZEILE;
            if (z.stand() == null) {
                g.text(font, Component.translatable(P + z.kopf()), 7, y + 2, GOLD);
                continue;
            }
            Festwiesenplan.Stand s = z.stand();
            boolean steht = platz(s).isPresent();
            boolean maus = mausX >= 4 && mausX < 154 && mausY >= y && mausY < y + ZEILE;
            // Selected or held stands get a stronger highlight than plain hover.
            if (s == gewaehlt || s == haelt) g.fill(4, y, 154, y + ZEILE, 0x60FFFFFF);
            else if (maus) g.fill(4, y, 154, y + ZEILE, 0x30FFFFFF);
            g.fill(8, y + 2, 16, y + 10, steht ? farbe(s, 255) : 0xFF404040); // Farbfeld des Standes
            // Right tag: a check mark when placed, the price when paid, otherwise a plus.
            Component rechts = steht
                    ? Component.literal("\u2714")
                    : preis(s) > 0 ? Component.translatable(P + "preis", preis(s)) : Component.literal("+");
            // Green when placed; gold for a price within the cash, red for one above it; white for
            // free stands.
            int rFarbe = steht ? GRUEN : preis(s) > 0 ? (preis(s) <= karte.kasse() ? GOLD : ROT) : WEISS;
            int rB = font.width(rechts);
            g.text(font, rechts, 152 - rB, y + 2, rFarbe);
            // The name is cut to the space between x 20 and the right tag.
            String name = kuerzen(Component.translatable(s.sprachSchluessel()).getString(), 128 - rB);
            g.text(font, Component.literal(name), 20, y + 2, steht ? WEISS : GRAU);
        }
        if (zeilen.size() > n) { // Rollbalken
            int hoehe = n * ZEILE;
            // Bar length scales with the visible share, at least 8 pixels; with 10 of 30 rows it
            // is 40 of 120 pixels, and at the last offset it sits 80 pixels down.
            int balken = Math.max(8, hoehe * n / zeilen.size());
            int y = listeOben + (hoehe - balken) * listeVersatz / Math.max(1, zeilen.size() - n);
            g.fill(152, y, 154, y + balken, 0xFF808080);
        }
    }

    /**
     * Drops one character at a time until the text plus an ellipsis fits; at least one character
     * stays, so the result can still be too wide.
     */
    private String kuerzen(String text, int breite) {
        if (font.width(Component.literal(text)) <= breite) return text;
        String t = text;
        while (t.length() > 1 && font.width(Component.literal(t + "…")) > breite)
            t = t.substring(0, t.length() - 1);
        return t + "…";
    }

    private void hinweis(GuiGraphicsExtractor g, Festwiesenplan.Stand s, Map<Festwiesenplan.Stand, Festwiesenplan.Fehler> fehlerJe,
                         int mausX, int mausY) {
        // Tooltip lines: name, size, then an error or price line, then a mandatory or place hint.
        java.util.List<Component> l = new ArrayList<>();
        l.add(Component.translatable(s.sprachSchluessel()));
        java.util.Optional<Festwiesenplan.Stellplatz> p = platz(s);
        // Unplaced stands take their size from the area at 0, 0 with rotation 0; the size counts
        // cells inclusively.
        Festwiesenplan.Rechteck f = p.map(Festwiesenplan.Stellplatz::flaeche)
                .orElseGet(() -> Festwiesenplan.flaeche(s, 0, 0, 0));
        l.add(Component.translatable(P + "masse", f.xBis() - f.xVon() + 1, f.zBis() - f.zVon() + 1));
        if (p.isPresent()) {
            Festwiesenplan.Fehler fe = fehlerJe.getOrDefault(s, Festwiesenplan.Fehler.OK);
            if (fe != Festwiesenplan.Fehler.OK)
                l.add(Component.translatable(P + "fehler_" + fe.name().toLowerCase(java.util.Locale.ROOT)));
        } else if (preis(s) > 0) {
            l.add(Component.translatable(P + "kostet", preis(s)));
        }
        if (s.pflicht()) l.add(Component.translatable(P + "pflicht"));
        else if (p.isEmpty() && karte.darfAendern()) l.add(Component.translatable(P + "aufstellen"));

        int b = 0;
        for (Component c : l) b = Math.max(b, font.width(c));
        int h = l.size() * 10 + 4;
        // The box is shifted left and vertically so it stays inside the screen.
        int x = Math.min(mausX + 10, this.width - b - 8);
        int y = Math.max(2, Math.min(mausY - 4, this.height - h - 2));
        // Dark background with a one-pixel coloured line along the top.
        g.fill(x - 3, y - 3, x + b + 3, y + h - 1, 0xF0100010);
        g.fill(x - 3, y - 3, x + b + 3, y - 2, 0xFF5000A0);
        for (int i = 0; i < l.size(); i++)
            g.text(font, l.get(i), x, y + i * 10, i == 0 ? WEISS : 0xFFD0D0D0);
    }

    /** Farbe je Stand aus dem Farbkreis; Pflichtstände blasser. */
    private static int farbe(Festwiesenplan.Stand s, int alpha) {
        double h = (s.ordinal() * 0.618034) % 1.0; // Goldener Schnitt: benachbarte Nummern landen fern voneinander
        double v = s.pflicht() ? 0.75 : 0.95, sat = s.pflicht() ? 0.35 : 0.6;
        double r, gr, b;
        // HSV to RGB: h below 1 gives a sector from 0 to 5. For ordinal 1, h is 0.618, the sector
        // is 3 and f is 0.708, giving red p, green q and blue v.
        int i = (int) (h * 6);
        double f = h * 6 - i;
        double p = v * (1 - sat), q = v * (1 - f * sat), t = v * (1 - (1 - f) * sat);
        switch (i % 6) {
            case 0 -> { r = v; gr = t; b = p; }
            case 1 -> { r = q; gr = v; b = p; }
            case 2 -> { r = p; gr = v; b = t; }
            case 3 -> { r = p; gr = q; b = v; }
            case 4 -> { r = t; gr = p; b = v; }
            default -> { r = v; gr = p; b = q; }
        }
        // Packs alpha and the three channels into ARGB; callers pass alpha 255, 176 or 128.
        return alpha << 24 | (int) (r * 255) << 16 | (int) (gr * 255) << 8 | (int) (b * 255);
    }

    private void standZeichnen(GuiGraphicsExtractor g, Festwiesenplan.Stellplatz p, int fuellung, int rand, boolean name) {
        Festwiesenplan.Rechteck f = p.flaeche();
        // Cells are inclusive, so the right edge is `px(xBis + 1)` and the bottom edge is `py(zVon
        // - 1)`.
        int x1 = px(f.xVon()), x2 = px(f.xBis() + 1), y1 = py(f.zBis()), y2 = py(f.zVon() - 1);
        // Border fill first, then the body inset by one pixel.
        fuellen(g, x1, y1, x2, y2, rand);
        fuellen(g, x1 + 1, y1 + 1, x2 - 1, y2 - 1, fuellung);

        // Balken an einer Seite zeigt die Drehung
        int dick = Math.max(2, (int) (s / 2));
        // Rotation bar side: 0 bottom, 1 left, 2 top, 3 right; OR-ing 0xFF000000 makes it opaque
        // whatever the border alpha.
        switch (p.drehung()) {
            case 1 -> fuellen(g, x1, y1, x1 + dick, y2, rand | 0xFF000000);
            case 2 -> fuellen(g, x1, y1, x2, y1 + dick, rand | 0xFF000000);
            case 3 -> fuellen(g, x2 - dick, y1, x2, y2, rand | 0xFF000000);
            default -> fuellen(g, x1, y2 - dick, x2, y2, rand | 0xFF000000);
        }

        if (name) {
            Component text = Component.translatable(p.stand().sprachSchluessel());
            int cx = (x1 + x2) / 2, cy = (y1 + y2) / 2 - 4;
            // The name is drawn only if it fits inside the stand and lies fully within the map
            // viewport.
            if (font.width(text) <= x2 - x1 - 4 && y2 - y1 >= 11
                    && cx - font.width(text) / 2 >= kL && cx + font.width(text) / 2 <= kL + kB
                    && cy >= kO && cy + 9 <= kO + kH)
                g.centeredText(font, text, cx, cy, WEISS);
        }
    }

    private void fuellen(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int farbe) {
        // Clips to the map viewport and skips rectangles that end up empty, so nothing is drawn
        // over the list or the buttons.
        x1 = Math.max(x1, kL);
        y1 = Math.max(y1, kO);
        x2 = Math.min(x2, kL + kB);
        y2 = Math.min(y2, kO + kH);
        if (x1 < x2 && y1 < y2) g.fill(x1, y1, x2, y2, farbe);
    }

    /** Zeichnet die Kartenfarben zeilenweise, gleiche Farben nebeneinander zusammengefasst. */
    private void karteZeichnen(GuiGraphicsExtractor g) {
        // One byte per cell, row by row from the top.
        byte[] farben = karte.farben();
        for (int j = 0; j < D; j++) {
            int y1 = (int) Math.floor(ansY + j * s), y2 = (int) Math.floor(ansY + (j + 1) * s);
            // Rows wholly outside the viewport are skipped.
            if (y2 <= kO || y1 >= kO + kH) continue;
            // Only the visible column range is walked, clamped to 0 to W.
            int i = Math.clamp((int) Math.floor((kL - ansX) / s), 0, W);
            int ende = Math.clamp((int) Math.ceil((kL + kB - ansX) / s), 0, W);
            while (i < ende) {
                // Masked to read the byte as unsigned from 0 to 255.
                int f = farben[j * W + i] & 0xFF;
                int k = i + 1;
                while (k < ende && (farben[j * W + k] & 0xFF) == f) k++;
                // Colour 0 gets a fixed green; any other value is a packed map colour, drawn
                // opaque.
                int argb = f == 0 ? 0xFF3A5A2A
                        : 0xFF000000 | MapColor.getColorFromPackedId(f);
                // Fills the run of equal colours from column i up to k in a single rectangle.
                fuellen(g, (int) Math.floor(ansX + i * s), y1, (int) Math.floor(ansX + k * s), y2, argb);
                i = k;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The screen does not pause a singleplayer game while it is open.
        return false;
    }

    public static void register() {
        // Each `Karte` payload received opens a new screen built from it.
        ClientPlayNetworking.registerGlobalReceiver(Festwiesenplaene.Karte.TYPE, (payload, context) ->
                context.client().gui.setScreen(new FestwiesenplanBildschirm(payload)));
    }
}
