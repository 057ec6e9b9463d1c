package io.github.galvoto.schuetzenfest.orden;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.zubehoer.KleidungsRegeln;
import io.github.galvoto.schuetzenfest.zubehoer.Zubehoer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Orden und Ehrennadeln: {@link OrdenItem Items} für den Spieler und eine
 * Chronik am Spieler, die festhält, welche Orden er bereits erhalten hat.
 */
public final class Orden {

	/** Chat-Meldung, wenn ein Orden verliehen wird. */
	public static final String MELDUNG_VERLIEHEN = "orden.schuetzenfest.verliehen";

	/** Die Chronik am Spieler; gespeichert und über den Tod hinaus erhalten. */
	public static final AttachmentType<OrdenSammlung> SAMMLUNG = AttachmentRegistry.create(
		Schuetzenfest.id("orden"),
		builder -> builder
			.persistent(OrdenSammlung.CODEC)
			.initializer(() -> OrdenSammlung.LEER)
			.copyOnDeath()
	);

	private Orden() {
	}

	public static Item item(OrdenArt art) {
		return FestInhalte.ORDEN.get(art);
	}

	public static OrdenSammlung sammlung(ServerPlayer spieler) {
		// On first access this attaches the empty collection.
		return spieler.getAttachedOrCreate(SAMMLUNG);
	}

	/**
	 * Verleiht {@code art} und legt den Orden ins Inventar; ist es voll, wird
	 * er vor dem Spieler fallen gelassen.
	 *
	 * <p>Mit dem Festorden wird auch das Jubiläum verliehen, sobald es fällig ist.
	 *
	 * @return ob tatsächlich neu verliehen wurde
	 */
	public static boolean verleihen(ServerPlayer spieler, OrdenArt art) {
		// Whether the order can be awarded depends on the current fest number.
		int fest = Festablauf.lesen(spieler.level().getServer()).festNummer();
		OrdenSammlung vorher = sammlung(spieler);
		if (!vorher.verleihbar(art, fest)) {
			return false;
		}
		OrdenSammlung nachher = vorher.mit(art, fest);
		// The record is stored before the item is handed out, so a full inventory does not undo
		// the award.
		spieler.setAttached(SAMMLUNG, nachher);

		ItemStack stack = new ItemStack(item(art));
		// The name is read first because Inventory.add may use up the stack it is given.
		Component name = stack.getHoverName().copy().withStyle(ChatFormatting.GOLD);
		// Whatever does not fit is dropped at the player's feet and can be picked up straight
		// away.
		if (!spieler.getInventory().add(stack)) {
			ItemEntity fallen = new ItemEntity(
				spieler.level(), spieler.getX(), spieler.getY(), spieler.getZ(), stack);
			fallen.setNoPickUpDelay();
			spieler.level().addFreshEntity(fallen);
		}
		spieler.sendSystemMessage(Component.translatable(MELDUNG_VERLIEHEN, name));
		// A null player means everyone nearby hears the fanfare, including the honoured player.
		spieler.level().playSound(null, spieler.getX(), spieler.getY(), spieler.getZ(),
			ModSounds.FEST_TUSCH, SoundSource.PLAYERS, 0.8f, 1f);

		// Das Jubiläum folgt dem Festorden, sobald es fällig ist.
		if (art == OrdenArt.FESTORDEN && nachher.jubilaeumFaellig()) {
			// Recursion happens only from FESTORDEN, so it is one level deep. Whether the
			// anniversary is due is read from the updated record.
			verleihen(spieler, OrdenArt.JUBILAEUM);
		}
		return true;
	}

	/** Spieler dürfen nur verliehene Orden anlegen (im Kreativmodus alle); andere Träger sind frei. */
	public static final KleidungsRegeln SPANGEN_REGELN = new KleidungsRegeln() {
		@Override
		public boolean darfAnlegen(ItemStack stack, LivingEntity traeger) {
			// Entities that are not players may wear anything.
			if (!(traeger instanceof ServerPlayer spieler)) {
				return true;
			}
			// The stack must be an OrdenItem. In creative mode every one is allowed; otherwise the
			// record must hold at least one of its kind.
			return stack.getItem() instanceof OrdenItem orden
				&& (spieler.isCreative() || sammlung(spieler).anzahl(orden.art()) > 0);
		}
	};

	/** Hinterlegt die Trageregeln für alle Orden-Items. */
	public static void register() {
		// Only items registered in FestInhalte.ORDEN get these rules.
		for (Item item : FestInhalte.ORDEN.values()) {
			Zubehoer.anbindung().regelnFestlegen(item, SPANGEN_REGELN);
		}
	}
}
