package io.github.galvoto.schuetzenfest.koenig;

import io.github.galvoto.schuetzenfest.anzeige.Koenigstitel;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.vogelschuss.Trophaee;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelEvents;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Verzeichnet die öffentliche Festchronik.
 *
 * <p>Hängt an der Krönung ({@link Koenigswuerde#GEKROENT}) für König und
 * Kinderkönig und an {@link VogelEvents#TEIL_ABGEFALLEN} für die Preise.
 * Gespeichert wird über {@link KoenigsRegister}.
 */
public final class Festchronist {

	private Festchronist() {
	}

	/** Trägt den frisch gekrönten König in den Jahrgang des aktuellen Fests ein. */
	static void gekroent(MinecraftServer server, LivingEntity koenig, Koenigshistorie historie) {
		// Requires the history to already hold the reigning entry when GEKROENT fires; otherwise
		// orElseThrow throws NoSuchElementException.
		Koenigshistorie.Eintrag e = historie.amtierend().orElseThrow();
		int fest = Festablauf.lesen(server).festNummer();
		// Must run before mitKinderkoenig, because mitKoenig resets kinderkoenigFest to 0.
		KoenigsRegister.chronikAendern(server, c ->
				c.mitKoenig(fest, Koenigstitel.jahr(e), e.amtszeit(),
						new Hofstaat.Mitglied(e.koenig(), e.name())));

		// War der neue König einst Kinderkönig, wird das vermerkt und verkündet.
		Integer kinderkoenig = koenig.getAttached(Generation.KINDERKOENIG);
		// null means the entity carries no Kinderkönig attachment.
		if (kinderkoenig != null) {
			KoenigsRegister.chronikAendern(server, c ->
					c.mitKinderkoenig(fest, Koenigstitel.jahr(e), kinderkoenig));
			server.getPlayerList().broadcastSystemMessage(
					Component.translatable("generation.schuetzenfest.kinderkoenig_wird_koenig", e.name(), kinderkoenig)
							.withStyle(ChatFormatting.GOLD), false);
		}
	}

	public static void register() {
		Koenigswuerde.GEKROENT.register(Festchronist::gekroent);

		// Jedes abgefallene Teil außer dem Rumpf ist ein Preis.
		VogelEvents.TEIL_ABGEFALLEN.register((schuetze, vogel, treffer) -> {
			if (treffer.teil() == VogelTeil.RUMPF) {
				return;
			}

			// The cast requires the event to fire on a server level.
			MinecraftServer server = ((ServerLevel) vogel.level()).getServer();
			int fest = Festablauf.lesen(server).festNummer();
			// The year from Trophaee.aktuellesJahr only applies if this prize creates the
			// Jahrgang. The shooter's name is stored as shown at the moment of the hit.
			KoenigsRegister.chronikAendern(server, c ->
					c.mitPreis(fest, Trophaee.aktuellesJahr(),
							treffer.teil().id(), schuetze.getName().getString()));
		});
	}
}
