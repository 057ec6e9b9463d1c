package io.github.galvoto.schuetzenfest.client.anzeige;

import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungAendernPayload;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenPayload;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.client.anzeige.bausteine.Feld;
import io.github.galvoto.schuetzenfest.client.anzeige.bausteine.Schalter;
import io.github.galvoto.schuetzenfest.client.anzeige.bausteine.TextFeld;
import io.github.galvoto.schuetzenfest.client.anzeige.bausteine.ZahlFeld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Der Einstellungs-Bildschirm aus den Reitern des Servers, dazu der eigene
 * Reiter {@code anzeige}. Kommen neue Daten, ersetzt {@link #aktualisieren}
 * die Seiten. Eingaben bleiben über den Reiterwechsel erhalten; beim Speichern
 * wird nur der aktive Reiter mitgeschickt.
 */
public final class EinstellungenBildschirm extends Screen {

	private static final String P = "einstellungen.schuetzenfest.";
	/** Zeilenhöhe einer Einstellung. */
	private static final int ZEILE = 24;
	/** Der Kopf der Seite — Titel und Reiter. */
	private static final int OBEN = 48;

	/** Eine Einstellung samt ihrem Feld und dem ausgelesenen Wert. */
	private record Zeile(String pfad, Component name, Feld feld, String vorher) {}

	/** Die Reiter des Servers. */
	private List<EinstellungenPayload.ReiterDaten> reiter;
	private String aktiv;
	private int seite;
	/** Die Zeilen des angezeigten Reiters. */
	private final List<Zeile> zeilen = new ArrayList<>();
	/** Die Eintragungen je Reiter — Reiter-ID → Pfad → Wert, über den Wechsel gemerkt. */
	private final Map<String, Map<String, String>> entwurf = new HashMap<>();
	/** Zu welchem Reiter die {@link #zeilen} gehören. */
	private String zeilenReiter = "";
	/** Die Hinweiszeilen über den Einstellungen. */
	private List<Component> info = List.of();
	private boolean darfAendern;
	private Button zurueck;
	private Button weiter;

	public EinstellungenBildschirm(EinstellungenPayload daten) {
		super(Component.translatable(P + "titel"));
		this.reiter = daten.reiter();
		// An empty focus opens the client's own tab.
		this.aktiv = daten.fokus().isEmpty() ? AnzeigeEinstellungen.REITER : daten.fokus();
	}

	/**
	 * Neue Daten des Servers. Eingetragenes bleibt; ist der aktive Reiter
	 * verschwunden, springt die Anzeige auf den ersten.
	 */
	public void aktualisieren(EinstellungenPayload daten) {
		// Open entries must be moved into the draft before the rows are cleared, or they would be
		// lost.
		merken();
		zeilen.clear();
		this.reiter = daten.reiter();
		// An empty focus keeps the tab currently shown.
		if (!daten.fokus().isEmpty()) aktiv = daten.fokus();
		rebuildWidgets();
	}

	/**
	 * Öffnet den Bildschirm für {@code daten} — oder, läuft er schon, zieht er die
	 * neuen Daten nach sich.
	 */
	public static void zeigen(EinstellungenPayload daten) {
		var klient = Minecraft.getInstance();
		// Updating the open screen instead of replacing it keeps the drafts of every tab.
		if (klient.gui.screen() instanceof EinstellungenBildschirm offen) {
			offen.aktualisieren(daten);
		} else {
			klient.gui.setScreen(new EinstellungenBildschirm(daten));
		}
	}

	/** Gibt es nur einen Server-Reiter und ist er aktiv, bleibt der Anzeige-Reiter weg. */
	private boolean nurServerReiter() {
		return reiter.size() == 1 && aktiv.equals(reiter.getFirst().id());
	}

	/** Was eingetragen und vom ausgelesenen Wert abgewichen ist, gehört gemerkt. */
	private void merken() {
		// Rows are empty on first open and after aktualisieren or a local save, so there is
		// nothing to record and no draft gets overwritten.
		if (zeilen.isEmpty()) return;
		// This is keyed by zeilenReiter, not aktiv: after a tab click, aktiv already names the new
		// tab while the rows still belong to the old one.
		var werte = entwurf.computeIfAbsent(zeilenReiter, k -> new HashMap<>());
		for (Zeile z : zeilen) {
			// A value set back to what was read is dropped, so the draft only ever holds real
			// deviations.
			if (z.feld().wert().equals(z.vorher())) {
				werte.remove(z.pfad());
			} else {
				werte.put(z.pfad(), z.feld().wert());
			}
		}
	}

	/** Der einzutragende Wert: geänderter vor ausgelesenem Wert über den Wechsel hinweg. */
	private String wert(String pfad, String vorher) {
		return entwurf.getOrDefault(aktiv, Map.of()).getOrDefault(pfad, vorher);
	}

	@Override
	protected void init() {
		merken();
		zeilen.clear();

		var ids = new ArrayList<String>();
		var titel = new LinkedHashMap<String, Component>();
		if (!nurServerReiter()) {
			ids.add(AnzeigeEinstellungen.REITER);
			titel.put(AnzeigeEinstellungen.REITER, Component.translatable(P + "reiter." + AnzeigeEinstellungen.REITER));
		}
		for (var r : reiter) {
			ids.add(r.id());
			titel.put(r.id(), Component.translatableWithFallback(P + "reiter." + r.id(), r.id()));
		}
		// ein Reiter, der aus der Liste verschwunden ist, hat keine Seite mehr
		if (!ids.contains(aktiv)) aktiv = ids.getFirst();

		// Button width is capped at 90; for example, width 200 with 3 tabs gives (180 / 3) - 2 =
		// 58.
		int breite = Math.min(90, (width - 20) / Math.max(1, ids.size()) - 2);
		// This centres the tab row; for example, width 400 with 3 buttons of 90 starts at 200 - 3
		// * 92 / 2 = 62.
		int x = width / 2 - ids.size() * (breite + 2) / 2;
		for (String id : ids) {
			Button b = addRenderableWidget(Button.builder(titel.get(id), k -> {
				aktiv = id;
				// A new tab always starts on its first page.
				seite = 0;
				// nichts sonst — Eintragungen bleiben im Entwurf
				rebuildWidgets();
			}).pos(x, 22).size(breite, 20).build());
			// The active tab's button is disabled to mark it as selected.
			b.active = !id.equals(aktiv);
			x += breite + 2;
		}

		List<String> aktionen = List.of();
		if (aktiv.equals(AnzeigeEinstellungen.REITER)) {
			// Die Anzeige-Einstellungen gehören dem Client, ändern darf er sie immer.
			darfAendern = true;
			info = List.of(Component.translatable(P + "anzeige.hinweis").withStyle(ChatFormatting.GRAY));
			AnzeigeEinstellungen.Werte w = AnzeigeEinstellungen.aktuell();
			// The read value becomes vorher, while the switch shows the draft value if there is
			// one.
			zeilen.add(new Zeile("stand_anzeige", Component.translatable(P + "anzeige.stand_anzeige"),
					new Schalter(Boolean.parseBoolean(wert("stand_anzeige", Boolean.toString(w.standAnzeige())))), Boolean.toString(w.standAnzeige())));
			zeilen.add(new Zeile("links", Component.translatable(P + "anzeige.links"),
					new Schalter(Boolean.parseBoolean(wert("links", Boolean.toString(w.links())))), Boolean.toString(w.links())));
			zeilen.add(new Zeile("festfuehrer", Component.translatable(P + "anzeige.festfuehrer"),
					new Schalter(Boolean.parseBoolean(wert("festfuehrer", Boolean.toString(w.festfuehrer())))), Boolean.toString(w.festfuehrer())));
			zeilen.add(new Zeile("glas3d", Component.translatable(P + "anzeige.glas3d"),
					new Schalter(Boolean.parseBoolean(wert("glas3d", Boolean.toString(w.glas3d())))), Boolean.toString(w.glas3d())));
			zeilen.add(new Zeile("glas3d_andere", Component.translatable(P + "anzeige.glas3d_andere"),
					new Schalter(Boolean.parseBoolean(wert("glas3d_andere", Boolean.toString(w.glas3dAndere())))), Boolean.toString(w.glas3dAndere())));
		} else {
			// This cannot throw: aktiv is in ids and is not the display tab, so a server tab with
			// this id exists.
			var r = reiter.stream().filter(d -> d.id().equals(aktiv)).findFirst().orElseThrow();
			darfAendern = r.darfAendern();
			// The list is copied so the read-only note can be appended.
			info = new ArrayList<>(r.info());
			if (!darfAendern) {
				info.add(Component.translatable(P + "nur_ansehen").withStyle(ChatFormatting.YELLOW));
			}
			for (var f : r.felder()) {
				Component name = EinstellungenServer.feldName(r.id(), f.pfad());
				zeilen.add(new Zeile(f.pfad(), name, feld(f, name, wert(f.pfad(), f.wert())), f.wert()));
			}
			aktionen = r.aktionen();
		}
		// This records which tab the rows belong to, so the next merken files them under the right
		// tab.
		zeilenReiter = aktiv;

		// Die Seite bekommt so viele Reihen, wie der Bildschirm Höhe hat; der Rest kommt auf weitere Seiten.
		int start = OBEN + info.size() * 10 + 4;
		// For example, height 240 with one info line gives start 62, ende 240 - 62 - 60 = 118 and
		// 118 / 24 = 4 rows per page; 5 rows then need (5 + 3) / 4 = 2 pages.
		int ende = height - start - 60;
		int proSeite = Math.max(1, ende / ZEILE);
		int seiten = Math.max(1, (zeilen.size() + proSeite - 1) / proSeite);
		// The page is clamped in case rows were removed or the screen shrank.
		seite = Math.min(seite, seiten - 1);
		for (int i = 0; i < zeilen.size(); i++) {
			Zeile z = zeilen.get(i);
			// Fields on other pages are still added, only hidden, so their entries remain readable
			// by merken.
			boolean sichtbar = i / proSeite == seite;
			z.feld().setzePosition(width / 2 + 10, start + (i % proSeite) * ZEILE);
			z.feld().setzeAktiv(darfAendern);
			for (AbstractWidget w : z.feld().widgets()) addRenderableWidget(w);
			z.feld().setzeSichtbar(sichtbar);
		}
		// Blättern zwischen den Seiten
		zurueck = addRenderableWidget(Button.builder(Component.literal("<"), knopf -> {
			seite--;
			rebuildWidgets();
		}).pos(width / 2 - 160, height - 52).size(20, 20).build());
		weiter = addRenderableWidget(Button.builder(Component.literal(">"), knopf -> {
			seite++;
			rebuildWidgets();
		}).pos(width / 2 + 140, height - 52).size(20, 20).build());
		// With a single page, both arrows are hidden.
		zurueck.visible = seiten > 1;
		weiter.visible = seiten > 1;
		zurueck.active = seite > 0;
		weiter.active = seite < seiten - 1;

		if (!aktionen.isEmpty()) {
			// Eine Schaltfläche je Aktion des Reiters, beschriftet aus den Spracheinträgen
			// oder ersatzweise mit dem Namen der Aktion.
			int ab = Math.min(150, 300 / aktionen.size() - 4);
			int ax = width / 2 - aktionen.size() * (ab + 4) / 2;
			// aktiv is a field that changes on tab clicks, so the id is fixed at build time.
			String reiterId = aktiv;
			for (String aktion : aktionen) {
				Button b = addRenderableWidget(Button.builder(
						Component.translatableWithFallback(P + reiterId + ".aktion." + aktion, aktion),
						k -> ClientPlayNetworking.send(new EinstellungAendernPayload(reiterId, aktion, Map.of())))
						.pos(ax, height - 52).size(ab, 20).build());
				b.active = darfAendern;
				ax += ab + 4;
			}
		}

		Button speichern = addRenderableWidget(Button.builder(Component.translatable(P + "speichern"), knopf -> speichern())
				.pos(width / 2 - 154, height - 28).size(150, 20).build());
		// Saving needs permission and at least one row.
		speichern.active = darfAendern && !zeilen.isEmpty();
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, knopf -> onClose())
				.pos(width / 2 + 4, height - 28).size(150, 20).build());
	}

	private Feld feld(EinstellungenPayload.Feld f, Component name, String wert) {
		// Every field type must map to a widget, or the switch will not compile.
		return switch (f.typ()) {
			case SCHALTER -> new Schalter(Boolean.parseBoolean(wert));
			// Ohne Grenze vom Server gilt ein weiter Bereich um null in Einerschritten.
			case ZAHL -> f.grenze()
					.map(g -> new ZahlFeld(font, name, wert, g.min(), g.max(), g.schritt()))
					.orElseGet(() -> new ZahlFeld(font, name, wert, -4611686018427387904L, 4611686018427387903L, 1));
			case TEXT, LISTE -> new TextFeld(font, name, wert);
		};
	}

	/** Die Änderungen des aktiven Reiters gegenüber den ausgelesenen Werten. */
	private Map<String, String> aenderungen() {
		merken();
		// The draft is copied so later edits do not change what gets sent.
		return new LinkedHashMap<>(entwurf.getOrDefault(aktiv, Map.of()));
	}

	private void speichern() {
		Map<String, String> geaendert = aenderungen();
		// With nothing changed, there is neither a local write nor a packet.
		if (geaendert.isEmpty()) return;
		// The client's own tab is only written to the local file and never sent to the server.
		if (aktiv.equals(AnzeigeEinstellungen.REITER)) {
			AnzeigeEinstellungen.Werte w = AnzeigeEinstellungen.aktuell();
			// Keys missing from the draft keep their current value.
			AnzeigeEinstellungen.speichern(new AnzeigeEinstellungen.Werte(
					Boolean.parseBoolean(geaendert.getOrDefault("stand_anzeige", Boolean.toString(w.standAnzeige()))),
					Boolean.parseBoolean(geaendert.getOrDefault("links", Boolean.toString(w.links()))),
					Boolean.parseBoolean(geaendert.getOrDefault("festfuehrer", Boolean.toString(w.festfuehrer()))),
					Boolean.parseBoolean(geaendert.getOrDefault("glas3d", Boolean.toString(w.glas3d()))),
					Boolean.parseBoolean(geaendert.getOrDefault("glas3d_andere", Boolean.toString(w.glas3dAndere())))));
			// Die gespeicherten Werte gelten jetzt; die Zeilen werden mit ihnen als
			// neuem Ausgangswert neu aufgebaut, der Entwurf des Reiters ist erledigt.
			zeilen.clear();
			entwurf.remove(AnzeigeEinstellungen.REITER);
			rebuildWidgets();
			return;
		}
		// An empty action name means a plain save. The server tab's draft stays; an entry only
		// disappears at the next merken, once fresh server data reports the same value.
		ClientPlayNetworking.send(new EinstellungAendernPayload(aktiv, "", geaendert));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);
		g.centeredText(font, title.getVisualOrderText(), width / 2, 8, 0xFFFFFFFF);
		int y = OBEN;
		for (Component zeile : info) {
			g.centeredText(font, zeile.getVisualOrderText(), width / 2, y, 0xFFFFFFFF);
			y += 10;
		}
		// Die Namen der Zeilen auf der aktuellen Seite, geänderte gelb.
		int start = OBEN + info.size() * 10 + 4;
		// This must use the same arithmetic as init, or names and fields drift apart.
		int proSeite = Math.max(1, (height - start - 60) / ZEILE);
		for (int i = 0; i < zeilen.size(); i++) {
			if (i / proSeite != seite) continue;
			Zeile z = zeilen.get(i);
			int zy = start + (i % proSeite) * ZEILE + 6;
			// A name turns yellow while its field differs from the read value.
			Component name = z.feld().wert().equals(z.vorher()) ? z.name()
					: z.name().copy().withStyle(ChatFormatting.YELLOW);
			g.text(font, name.getVisualOrderText(), width / 2 - 160, zy, 0xFFFFFFFF, true);
		}
		if (zeilen.isEmpty()) {
			g.centeredText(font, Component.translatable(P + "leer")
					.withStyle(ChatFormatting.GRAY).getVisualOrderText(), width / 2, start + 6, 0xFFFFFFFF);
		}
	}
}
