/*
 * Turns the chronicle into the pages of a written book and wraps them in a `WRITTEN_BOOK` stack
 * titled "Festschrift". `seiten` starts with a cover page, drops empty years and walks the
 * remaining years from newest to oldest. For each year it adds a king page, an optional retinue
 * page and prize pages, stopping once 100 pages exist. `ist` recognises such a book again by its
 * item type and title.
 */
package io.github.galvoto.schuetzenfest.koenig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Die Festschrift – die Festchronik als beschriebenes Buch, aus der
 * {@link Festchronik} erstellt.
 *
 * <p>Seite 1 ist das Deckblatt, jeder Jahrgang bekommt eine Königsseite
 * (+ Gefolgeseite) und je sechs Preise eine Preisseite — höchstens
 * {@link #MAX_SEITEN} Seiten.
 */
public final class Festschrift {

	/** Der Buchtitel — daran erkennt {@link #ist} die Festschrift. */
	public static final String TITEL = "Festschrift";

	/** Höchstzahl an Seiten im Buch. */
	public static final int MAX_SEITEN = 100;

	/**
	 * For example, 14 prizes are split 6, 6 and 2 over three prize pages.
	 */
	public static final int PREISE_JE_SEITE = 6;

	/**
	 * Prefix shared by all translation keys of the book.
	 */
	public static final String P = "festschrift.schuetzenfest.";

	/** Meldung beim Erhalt einer Festschrift. */
	public static final String ERHALTEN = P + "erhalten";

	private Festschrift() {
	}

	/** Neueste Jahrgänge zuerst. */
	public static List<Component> seiten(Festchronik chronik, String verein) {
		List<Component> seiten = new ArrayList<>();
		// The cover page is always page 1, so at most 99 pages remain for the years.
		seiten.add(Component.translatable(P + "deckblatt", verein));

		List<Festchronik.Jahrgang> jahrgaenge = chronik.jahrgaenge().stream()
				.filter(j -> !j.leer()).toList();
		// With no non-empty years, a single placeholder page follows the cover.
		if (jahrgaenge.isEmpty()) {
			seiten.add(Component.translatable(P + "leer"));
		}

		// The page limit is checked before each year, each retinue page and each prize page. At 99
		// pages, the king page makes 100, and the year's retinue, its prizes and all older years
		// are skipped.
		for (int i = jahrgaenge.size() - 1; i >= 0 && seiten.size() < MAX_SEITEN; i--) {
			Festchronik.Jahrgang j = jahrgaenge.get(i);
			seiten.add(koenigsseite(j));
			// A year without a king gets no retinue page, even if a retinue is stored.
			if (j.koenig().isPresent() && !j.gefolge().isEmpty()
					&& seiten.size() < MAX_SEITEN) {
				seiten.add(gefolgeseite(j));
			}
			List<Festchronik.Preistraeger> preise = j.preise();
			for (int von = 0; von < preise.size() && seiten.size() < MAX_SEITEN; von += PREISE_JE_SEITE) {
				// The `min` limits the last slice: with 14 prizes and `von` = 12, it takes indices
				// 12 to 13.
				seiten.add(preisseite(j, preise.subList(von,
						Math.min(preise.size(), von + PREISE_JE_SEITE))));
			}
		}

		return seiten;
	}

	private static MutableComponent kopf(Festchronik.Jahrgang j) {
		return Component.empty()
				.append(Component.translatable(P + "jahrgang",
								String.valueOf(j.jahr()), j.fest())
						.withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD))
				.append("\n\n");
	}

	/** Der Königsgang des Fests — oder ohne König nur das Kein-König-Blatt. */
	static Component koenigsseite(Festchronik.Jahrgang j) {
		MutableComponent s = kopf(j);
		if (j.koenig().isEmpty()) {
			// Without a king, the page shows only the header and the no-king text; any queen or
			// `kinderkoenigFest` is not shown.
			return s.append(Component.translatable(P + "kein_koenig"));
		}
		s.append(Component.translatable(P + "koenig", j.koenig().get().name()))
				.append("\n");
		j.koenigin().ifPresent(k -> s
				.append(Component.translatable(P + "koenigin", k.name())).append("\n"));
		if (j.kinderkoenigFest() > 0) {
			s.append(Component.translatable(P + "war_kinderkoenig", j.kinderkoenigFest())
					.withStyle(ChatFormatting.ITALIC)).append("\n");
		}
		return s;
	}

	static Component gefolgeseite(Festchronik.Jahrgang j) {
		MutableComponent s = Component.empty()
				.append(Component.translatable(P + "gefolge")
						.withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD))
				.append("\n\n");
		for (Hofstaat.Mitglied m : j.gefolge()) {
			s.append(m.name()).append("\n");
		}
		return s;
	}

	static Component preisseite(Festchronik.Jahrgang j, List<Festchronik.Preistraeger> preise) {
		MutableComponent s = Component.empty()
				.append(Component.translatable(P + "preise", String.valueOf(j.jahr()))
						.withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD))
				.append("\n\n");
		for (Festchronik.Preistraeger p : preise) {
			// The stored part id becomes a nested translation key, so the part name is translated
			// on the reader's side.
			s.append(Component.translatable(P + "preis", Component.translatable(
					"vogelteil.schuetzenfest." + p.teil()), p.name()))
					.append("\n");
		}
		return s;
	}

	/** Baut das fertige Buch zur übergebenen Chronik. */
	public static ItemStack erstelle(Festchronik chronik, String verein) {
		// `passThrough` gives each page the same text for filtered and unfiltered readers.
		List<Filterable<Component>> seiten = seiten(chronik, verein).stream()
				.<Filterable<Component>>map(Filterable::passThrough)
				.toList();
		ItemStack buch = new ItemStack(Items.WRITTEN_BOOK);
		// The club name is entered as the author, with generation 0.
		buch.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				Filterable.passThrough(TITEL), verein, 0, seiten, true));
		return buch;
	}

	public static ItemStack erstelle(MinecraftServer server, String verein) {
		// Builds the book from the chronicle held by `KoenigsRegister`.
		return erstelle(KoenigsRegister.chronik(server), verein);
	}

	/** Ist dies ein Festschrift-Buch? Erkannt wird am Titel. */
	public static boolean ist(ItemStack stack) {
		var inhalt = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// Only the item type and the raw title are compared, so any written book titled
		// "Festschrift" is accepted.
		return stack.is(Items.WRITTEN_BOOK) && inhalt != null
				&& TITEL.equals(inhalt.title().raw());
	}
}
