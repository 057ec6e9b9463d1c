package io.github.galvoto.schuetzenfest.gliederung;

import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.dorf.Zugverteilung;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Brücke zwischen der reinen Gliederungs-Regellogik ({@link GliederungRegeln}) und Minecraft: die
 * {@link #MITGLIED Mitgliedschaft als Attachment}, die {@link #tambourcorps}-Wahl, die
 * {@link #name(Gliederung, Dorf) Namen}, die {@link #ordnen Neuordnung} und die
 * {@code /schuetzenfest gliederung}-Befehle.
 */
public final class Gliederungen {

	/** Sprachschlüssel — Selbstanzeige von Gliederung und Dienstgrad. */
	public static final String MELDUNG_STAND = "gliederung.schuetzenfest.stand";
	/** Sprachschlüssel — Anzeige ohne Mitgliedschaft. */
	public static final String MELDUNG_KEINE = "gliederung.schuetzenfest.keine";
	/** Sprachschlüssel — Wahl-Aufforderung vor den Knöpfen. */
	public static final String MELDUNG_WAEHLEN = "gliederung.schuetzenfest.waehlen";
	/** Sprachschlüssel — Beigetreten. */
	public static final String MELDUNG_BEIGETRETEN = "gliederung.schuetzenfest.beigetreten";
	/** Sprachschlüssel — Hover-Text zum Beitreten. */
	public static final String MELDUNG_BEITRETEN = "gliederung.schuetzenfest.beitreten";
	/** Sprachschlüssel — Dienstgrad gesetzt. */
	public static final String MELDUNG_DIENSTGRAD = "gliederung.schuetzenfest.dienstgrad_gesetzt";
	/** Sprachschlüssel bei unbekanntem Namen. */
	public static final String MELDUNG_UNBEKANNT = "gliederung.schuetzenfest.unbekannt";

	/** Sprachschlüssel — Der Säbel. */
	public static final String SAEBEL = "item.schuetzenfest.saebel";

	/** Sprachschlüssel — Kompaniefahne. */
	public static final String KOMPANIEFAHNE = "gliederung.schuetzenfest.kompaniefahne";

	/** Takt der Neuordnung in Ticks. */
	static final int TAKT = 600;

	/** Höchster Spieler-Abstand zum Dorfzentrum, in dem neu geordnet wird. */
	static final double SPIELER_NAEHE = 160;

	/** Die Mitgliedschaft — persistentes Attachment, kopiert beim Tod. */
	public static final AttachmentType<Mitgliedschaft> MITGLIED = AttachmentRegistry.create(
			Schuetzenfest.id("gliederung"),
			builder -> builder.persistent(Mitgliedschaft.CODEC).copyOnDeath());

	private Gliederungen() {
	}

	/** Die Mitgliedschaft des Wesens, falls schon einsortiert. */
	public static Optional<Mitgliedschaft> von(Entity e) {
		return Optional.ofNullable(e.getAttached(MITGLIED));
	}

	/** Ist der Dorfbewohner ein erwachsener Jungschütze? */
	public static boolean jung(Villager v) {
		// Babies never count as young marksmen, whatever Generation reports.
		return !v.isBaby() && Generation.jungschuetze(v);
	}

	/** Die Gliederung eines Dorfbewohners: die gespeicherte, sonst die von {@link GliederungRegeln} bestimmte. */
	public static Gliederung gliederung(Villager v) {
		// The fallback result is only computed and never stored, so it can differ from what a
		// later ordering assigns.
		return von(v).map(Mitgliedschaft::gliederung)
				.orElseGet(() -> GliederungRegeln.gliederung(v.getUUID(), 1, jung(v)));
	}

	/** Der Dienstgrad eines Dorfbewohners: Präsident = Oberst; sonst der gespeicherte, ohne Mitgliedschaft Schütze. */
	public static Dienstgrad dienstgrad(Villager v) {
		// The president check comes first, so any rank stored on the president is ignored.
		if (Praesident.ist(v)) {
			return Dienstgrad.OBERST;
		}
		return von(v).map(Mitgliedschaft::dienstgrad).orElse(Dienstgrad.SCHUETZE);
	}

	/** Der Zugteil des Spielers aus seiner Gliederung; ohne Mitgliedschaft die 1. Kompanie. */
	public static Zugordnung.Zugteil zugteil(ServerPlayer spieler) {
		return von(spieler).map(m -> m.gliederung().zugteil()).orElse(Zugordnung.Zugteil.KOMPANIE_1);
	}

	/**
	 * Bringt das Glied in Umzugs-Ordnung: ordnet noch nicht einsortierte Bewohner ein, sortiert nach Dienstgrad
	 * absteigend, verteilt die Zugteile und ordnet das Glied nach deren Platz in {@link Zugordnung#STANDARD}.
	 * Geliefert werden die Zugteile in der neuen Reihenfolge des Glieds.
	 */
	public static List<Zugordnung.Zugteil> zugteile(List<Villager> glied) {
		// This must run before sorting, because dienstgrad and gliederung read the attachment, and
		// an unsorted villager would otherwise rank as Schütze with a fallback unit.
		einordnenFallsNoetig(glied);
		// Dienstgrad absteigend
		glied.sort(Comparator.<Villager>comparingInt(v -> dienstgrad(v).ordinal()).reversed());
		// erst Zugteile verteilen, dann Glied und Zugteile zugleich nach Platz umsortieren
		List<Gliederung> g = new ArrayList<>(glied.size());
		for (Villager v : glied) {
			g.add(gliederung(v));
		}
		// teile.get(i) is read as the part of glied.get(i), so verteilen must return one entry per
		// input, in input order.
		List<Zugordnung.Zugteil> teile = Zugverteilung.verteilen(g);
		List<Integer> reihe = new ArrayList<>(glied.size());
		for (int i = 0; i < glied.size(); i++) {
			reihe.add(i);
		}
		// Index sort, stable, so rank order survives inside each part. Example: parts [B, A, A]
		// with platz A=0 and B=1 give reihe [1, 2, 0].
		reihe.sort(Comparator.comparingInt(i -> Zugordnung.STANDARD.platz(teile.get(i))));
		// A snapshot is needed because glied is overwritten in place below, and reading from it
		// would pick up already moved villagers.
		List<Villager> bewohner = new ArrayList<>(glied);
		List<Zugordnung.Zugteil> ergebnis = new ArrayList<>(teile.size());
		for (int i = 0; i < reihe.size(); i++) {
			// The caller's list is reordered in place, so it must be mutable.
			glied.set(i, bewohner.get(reihe.get(i)));
			ergebnis.add(teile.get(reihe.get(i)));
		}
		return ergebnis;
	}

	/**
	 * Ordnet in der Oberwelt die Dörfer neu, in denen Bewohner des Glieds noch ohne Mitgliedschaft sind
	 * (Präsident und Gäste ausgenommen).
	 */
	private static void einordnenFallsNoetig(List<Villager> glied) {
		// The level of the first villager stands for the whole list. Outside the overworld nothing
		// is assigned here.
		if (glied.isEmpty() || !(glied.get(0).level() instanceof ServerLevel level)
				|| level.dimension() != Level.OVERWORLD) {
			return;
		}
		DorfRegister register = Schuetzendorf.lesen(level.getServer());
		// The set makes each village be ordered once, even when several of its villagers lack a
		// membership.
		Set<BlockPos> zentren = new HashSet<>();
		for (Villager v : glied) {
			if (!v.hasAttached(MITGLIED) && !Praesident.ist(v) && !v.hasAttached(Festbesuch.GAST)) {
				register.dorfUm(v.blockPosition()).ifPresent(d -> zentren.add(d.zentrum()));
			}
		}
		for (BlockPos z : zentren) {
			register.dorfBei(z).ifPresent(d -> ordnen(level, register, d));
		}
	}

	/**
	 * Tambourcorps: rückt dieses Dorf mit einem Tambourcorps aus? Stabil aus dem Standort des Dorfs gewürfelt.
	 */
	public static boolean tambourcorps(Dorf dorf) {
		// A null village yields false. floorMod keeps the result at 0 or 1 for negative hashes,
		// and the same centre always gives the same answer.
		return dorf != null && Math.floorMod(Long.hashCode(dorf.zentrum().asLong() * -7046029254386353131L), 2) == 1;
	}

	/** Der sichtbare Name der Gliederung, abhängig davon, ob das Dorf ein Tambourcorps hat. */
	public static Component name(Gliederung g, Dorf dorf) {
		return Component.translatable(g.sprachSchluessel(tambourcorps(dorf)));
	}

	/** Der Säbel — ein Eisenschwert mit eigenem Namen. */
	public static ItemStack saebel() {
		ItemStack s = new ItemStack(Items.IRON_SWORD);
		s.set(DataComponents.ITEM_NAME, Component.translatable(SAEBEL));
		return s;
	}

	/** Ist das der Säbel? Erkannt allein am Eisenschwert. */
	public static boolean istSaebel(ItemStack stack) {
		// Any iron sword passes, including one without the custom name.
		return stack.is(Items.IRON_SWORD);
	}

	/**
	 * Die Kompaniefahne: Kompanie-Nummer, gefolgt vom Vereins-Namen, falls vorhanden.
	 */
	public static String kompaniefahne(int kompanie, String verein) {
		String k = kompanie + ". Kompanie";
		// Null or blank association gives only the number, for example (3, null) becomes "3.
		// Kompanie" and (3, "X") becomes "3. Kompanie X".
		return verein == null || verein.isBlank() ? k : k + " " + verein;
	}

	/**
	 * Ordnet alle Dörfer der Oberwelt neu ein, in deren Zentrumsnähe ein Spieler ist.
	 */
	static void ordnenAlle(MinecraftServer server) {
		ServerLevel level = server.overworld();
		DorfRegister register = Schuetzendorf.lesen(server);
		for (Dorf dorf : register.doerfer()) {
			BlockPos z = dorf.zentrum();
			// This compares squared distances to avoid a square root: 160 * 160 = 25600. Only
			// overworld players count.
			boolean nah = level.players().stream()
					.anyMatch(p -> p.blockPosition().distSqr(z) <= SPIELER_NAEHE * SPIELER_NAEHE);
			if (nah) {
				ordnen(level, register, dorf);
			}
		}
	}

	/**
	 * Reassigns memberships for every eligible villager of one village. The box reaches 300 blocks
	 * sideways and 64 up and down from the centre. The register check keeps villagers of
	 * overlapping neighbouring villages out.
	 */
	public static void ordnen(ServerLevel level, DorfRegister register, Dorf dorf) {
		int r = 300;
		List<Villager> bewohner = new ArrayList<>(level.getEntitiesOfClass(Villager.class,
				new AABB(dorf.zentrum()).inflate(r, 64, r),
				v -> v.isAlive() && !v.isBaby() && !Praesident.ist(v)
						&& !v.hasAttached(Festbesuch.GAST) // Gäste stehen nicht im Glied
						&& register.dorfUm(v.blockPosition()).filter(d -> d.zentrum().equals(dorf.zentrum())).isPresent()));
		// stabile Eingabe: nach UUID sortiert, damit Ankunfts-Reihenfolge keine Unruhe stiftet
		bewohner.sort(Comparator.comparing(Entity::getUUID));
		List<GliederungRegeln.Eintrag> eintraege = new ArrayList<>(bewohner.size());
		for (Villager v : bewohner) {
			eintraege.add(new GliederungRegeln.Eintrag(v.getUUID(), jung(v), von(v)));
		}
		// UUIDs missing from the result leave that villager's attachment untouched.
		Map<UUID, Mitgliedschaft> neu = GliederungRegeln.ordnen(eintraege);
		for (Villager v : bewohner) {
			Mitgliedschaft m = neu.get(v.getUUID());
			// Records compare by value, so an unchanged membership is not written again.
			if (m != null && !m.equals(v.getAttached(MITGLIED))) {
				v.setAttached(MITGLIED, m);
			}
		}
	}

	// === Befehle ===

	/** Selbstanzeige des Stands und anklickbare Knöpfe zum Beitreten jeder Gliederung. */
	public static void zeigen(ServerPlayer spieler, Dorf dorf) {
		// Read once and used both for the status line and to highlight the current unit.
		Optional<Mitgliedschaft> m = von(spieler);
		spieler.sendSystemMessage(m
				.map(x -> Component.translatable(MELDUNG_STAND, name(x.gliederung(), dorf),
						Component.translatable(x.dienstgrad().sprachSchluessel())).withStyle(ChatFormatting.GOLD))
				.orElseGet(() -> Component.translatable(MELDUNG_KEINE).withStyle(ChatFormatting.GOLD)));
		MutableComponent knoepfe = Component.translatable(MELDUNG_WAEHLEN).withStyle(ChatFormatting.GRAY);
		for (Gliederung g : Gliederung.values()) {
			Component name = name(g, dorf);
			// The clicked command carries the serialized name, which vonName must accept again.
			knoepfe.append(" ").append(Component.literal("[").append(name).append("]").withStyle(s -> s
					.withColor(
							m.filter(x -> x.gliederung() == g).isPresent() ? ChatFormatting.GREEN : ChatFormatting.YELLOW)
					.withClickEvent(new ClickEvent.RunCommand("/schuetzenfest gliederung beitreten " + g.getSerializedName()))
					.withHoverEvent(new HoverEvent.ShowText(Component.translatable(MELDUNG_BEITRETEN, name)))));
		}
		spieler.sendSystemMessage(knoepfe);
	}

	/** Tritt der Gliederung bei; bei einem Wechsel fällt der Dienstgrad auf Schütze zurück. */
	public static void beitreten(ServerPlayer spieler, Gliederung g) {
		// A newcomer starts as Schütze with kompanien 0. mitGliederung resets kompanien to 0 even
		// when rejoining the same unit.
		Mitgliedschaft neu = von(spieler).map(m -> m.mitGliederung(g))
				.orElseGet(() -> new Mitgliedschaft(g, Dienstgrad.SCHUETZE, 0));
		spieler.setAttached(MITGLIED, neu);
		// Outside any village dorfVon gives null, and the name then uses the variant without a
		// drum corps.
		spieler.sendSystemMessage(Component.translatable(MELDUNG_BEIGETRETEN, name(g, dorfVon(spieler))).withStyle(ChatFormatting.GREEN));
	}

	private static Dorf dorfVon(ServerPlayer spieler) {
		return Schuetzendorf.lesen(spieler.level().getServer()).dorfUm(spieler.blockPosition()).orElse(null);
	}

	/** Tick-Neuordnung und die Befehle {@code /schuetzenfest gliederung} und {@code /schuetzenfest dienstgrad}. */
	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs at ticks 37, 637, 1237 and so on, every 30 seconds at 20 ticks per second.
			if (server.getTickCount() % TAKT == 37) {
				ordnenAlle(server);
			}
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) -> dispatcher.register(
				Commands.literal("schuetzenfest")
						.then(Commands.literal("gliederung")
								.executes(ctx -> {
									// Fails for non-player sources such as the console.
									ServerPlayer s = ctx.getSource().getPlayerOrException();
									zeigen(s, dorfVon(s));
									return 1;
								})
								.then(Commands.literal("beitreten")
										.then(Commands.argument("gliederung", StringArgumentType.word())
												.suggests((ctx, b) -> SharedSuggestionProvider.suggest(
														Arrays.stream(Gliederung.values()).map(Gliederung::getSerializedName), b))
												.executes(ctx -> {
													ServerPlayer s = ctx.getSource().getPlayerOrException();
													Gliederung g = Gliederung.vonName(StringArgumentType.getString(ctx, "gliederung"));
													// An unknown name reports a failure and returns 0,
													// so no attachment is changed.
													if (g == null) {
														ctx.getSource().sendFailure(Component.translatable(MELDUNG_UNBEKANNT));
														return 0;
													}
													beitreten(s, g);
													return 1;
												}))))
						// Dienstgrad setzen, nur für Spielleiter
						.then(Commands.literal("dienstgrad")
								.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
								.then(Commands.argument("spieler", EntityArgument.player())
										.then(Commands.argument("grad", StringArgumentType.word())
												.suggests((ctx, b) -> SharedSuggestionProvider.suggest(
														Arrays.stream(Dienstgrad.values()).map(Dienstgrad::getSerializedName), b))
												.executes(ctx -> {
													ServerPlayer s = EntityArgument.getPlayer(ctx, "spieler");
													Dienstgrad d = Dienstgrad.vonName(StringArgumentType.getString(ctx, "grad"));
													if (d == null) {
														ctx.getSource().sendFailure(Component.translatable(MELDUNG_UNBEKANNT));
														return 0;
													}
													// A target without a membership is placed in the 1st
													// company before the rank is applied.
													Mitgliedschaft m = von(s).orElseGet(() -> new Mitgliedschaft(
															Gliederung.KOMPANIE_1, Dienstgrad.SCHUETZE, 0));
													s.setAttached(MITGLIED, m.mitDienstgrad(d));
													// With true, the success message is also broadcast
													// to operators.
													ctx.getSource().sendSuccess(() -> Component.translatable(MELDUNG_DIENSTGRAD,
															s.getDisplayName(), Component.translatable(d.sprachSchluessel())), true);
													return 1;
												}))))));
	}
}
