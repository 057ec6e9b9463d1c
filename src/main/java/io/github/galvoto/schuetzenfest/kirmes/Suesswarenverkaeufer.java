package io.github.galvoto.schuetzenfest.kirmes;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.ThekenPoi;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Der Süßwarenverkäufer: ein Dorfbewohnerberuf an der Süßwarentheke, der jede
 * {@link Suessware} gegen Wertmarken verkauft. Wer schleichend ein
 * {@link KirmesItems#LEBKUCHENHERZ Lebkuchenherz} in der Hand hält, kann es
 * Spielern und Dorfbewohnern schenken.
 */
public final class Suesswarenverkaeufer {

	/** Arbeitsstelle des Verkäufers: die Süßwarentheke. */
	public static final ResourceKey<PoiType> THEKE_POI =
			ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Schuetzenfest.id("suesswaren_theke"));

	public static final ResourceKey<VillagerProfession> BERUF =
	ResourceKey.create(Registries.VILLAGER_PROFESSION, Schuetzenfest.id("suesswarenverkaeufer"));

	/**
	 * Must match the id string that SuesswarenPlan passes to stelle.
	 */
	public static final String BERUF_ID = "schuetzenfest:suesswarenverkaeufer";

	/** Wie oft jedes Angebot gehandelt werden kann. */
	public static final int VORRAT = 999;

	private Suesswarenverkaeufer() {
	}

	public static boolean ist(Villager dorfbewohner) {
		return dorfbewohner.getVillagerData().profession().is(BERUF);
	}

	private static void registrieren() {
		// Registers the counter block as this profession's point of interest. Without it the
		// profession below has no job site.
		ThekenPoi.registrieren(THEKE_POI, 1, 1, KirmesBloecke.SUESSWAREN_THEKE);
		// Both job-site predicates accept only THEKE_POI. The trade map is empty, because the
		// offers come from angebote() instead.
		Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF, new VillagerProfession(
				Component.translatable("entity.schuetzenfest.villager.suesswarenverkaeufer"),
				poi -> poi.is(THEKE_POI), poi -> poi.is(THEKE_POI),
				ImmutableSet.of(), ImmutableSet.of(),
				SoundEvents.VILLAGER_WORK_FARMER, Int2ObjectMaps.emptyMap()));
	}

	static void register() {
		registrieren();
		// Schenken vor Handel: Wer schleichend mit einem Lebkuchenherz in der Haupthand
		// einen Spieler oder Dorfbewohner anklickt, überreicht es, statt zu handeln.
		UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			// The gift branch is checked before the trade branch. entity != player rules out
			// giving a heart to oneself.
			if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown()
					&& !player.isSpectator() && player.getMainHandItem().is(KirmesItems.LEBKUCHENHERZ)
					&& (entity instanceof Player || entity instanceof Villager)
					&& entity != player) {
				// The client returns SUCCESS without doing anything and the server makes the gift.
				// Both sides claim the click, so no trade screen opens.
				if (player instanceof ServerPlayer sp) herzSchenken(sp, entity);
				return InteractionResult.SUCCESS; // Klick ist damit erledigt
			}
			// Vor dem Handel mit einem Süßwarenverkäufer: abrechnen und Angebote erneuern.
			if (!level.isClientSide() && entity instanceof Villager dorfbewohner && ist(dorfbewohner)) {
				angeboteAuffrischen(dorfbewohner);
			}
			return InteractionResult.PASS;
		});
	}

	/** Entity-Ereignis für aufsteigende Herzchen am Dorfbewohner. */
	private static final byte HERZCHEN = 12;

	public static Item item(Suessware s) {
		// The switch covers every constant, so a new Suessware without a case here stops the
		// build.
		return switch (s) {
			case GEBRANNTE_MANDELN -> KirmesItems.GEBRANNTE_MANDELN;
			case ZUCKERWATTE -> KirmesItems.ZUCKERWATTE;
			case LIEBESAPFEL -> KirmesItems.LIEBESAPFEL;
			case SCHOKOFRUECHTE -> KirmesItems.SCHOKOFRUECHTE;
			case LEBKUCHENHERZ -> KirmesItems.LEBKUCHENHERZ;
		};
	}

	/** Das volle Angebotsregal: jede Süßware gegen ihren Preis in Wertmarken. */
	public static MerchantOffers angebote() {
		MerchantOffers angebote = new MerchantOffers();
		for (Suessware s : Suessware.values()) {
			// 999 uses, no experience, and a price multiplier of 0, so demand never raises the
			// price.
			angebote.add(new MerchantOffer(
					new ItemCost(WertmarkenRegister.WERTMARKE, s.preis()),
					new ItemStack(item(s)), VORRAT, 0, 0f));
		}
		return angebote;
	}

	/** Frisches Angebot: bisherigen Handel in der Vereinskasse abrechnen, Regal leeren,
	 * neu füllen. */
	public static void angeboteAuffrischen(Villager verkaeufer) {
		// Settling comes first, because clear() discards the old offers and their used counts. The
		// refilled offers start at zero uses.
		Vereinskassen.handelAbrechnen(verkaeufer, Buchungsart.KIRMES);
		MerchantOffers angebote = verkaeufer.getOffers();
		angebote.clear();
		// Refills the villager's own MerchantOffers in place rather than replacing it.
		angebote.addAll(angebote());
	}

	/** Preistafel in den Chat. */
	public static void preislisteZeigen(ServerPlayer spieler) {
		spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.suesswaren.karte")
				.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
		for (Suessware s : Suessware.values()) {
			// Each line gets the item name, the price in Wertmarken, and the tooltip found by
			// s.id().
			spieler.sendSystemMessage(Component.literal(" • ").append(Component.translatable(
							"meldung.schuetzenfest.suesswaren.zeile",
							Component.translatable(item(s).getDescriptionId()),
							s.preis(),
							Component.translatable("tooltip.schuetzenfest.suess." + s.id())))
					.withStyle(ChatFormatting.YELLOW));
		}
		spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.suesswaren.klick")
				.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
	}

	/** Ein Lebkuchenherz aus der Hand des {@code schenker} geht an {@code empfaenger};
	 * {@code false}, wenn nichts verschenkt wurde. */
	public static boolean herzSchenken(ServerPlayer schenker, Entity empfaenger) {
		ItemStack hand = schenker.getMainHandItem();
		// The hand is checked again, since the method is public. It returns false on anything but
		// a server level.
		if (!hand.is(KirmesItems.LEBKUCHENHERZ)
				|| !(schenker.level() instanceof ServerLevel level)) return false;
		if (empfaenger instanceof ServerPlayer beschenkt) {
			// Herz an den Beschenkten
			Wertmarken.geben(beschenkt, hand.split(1));
			Component text = Component.translatable("meldung.schuetzenfest.lebkuchenherz.geschenkt",
					schenker.getDisplayName(), beschenkt.getDisplayName())
					.withStyle(ChatFormatting.LIGHT_PURPLE);
			schenker.sendSystemMessage(text);
			// Giver and recipient receive the same message.
			beschenkt.sendSystemMessage(text);
		} else if (empfaenger instanceof Villager dorfbewohner) {
			// A villager gets nothing: the heart is only used up and hearts rise.
			hand.shrink(1);
			level.broadcastEntityEvent(dorfbewohner, HERZCHEN); // Herzchen steigen auf
			schenker.sendOverlayMessage(Component.translatable(
					"meldung.schuetzenfest.lebkuchenherz.dorfbewohner"));
		} else return false;
		// Sound at the recipient. The null player means the giver hears it too.
		level.playSound(null, empfaenger.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
				SoundSource.PLAYERS, 1f, 1.4f);
		return true;
	}
}
