package io.github.galvoto.schuetzenfest.rezepte;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Schaltet die Rezepte aus dem eigenen {@code schuetzenfest:}-Namensraum für jeden
 * Spieler frei, sobald er beitritt, und nach jedem erfolgreichen Datapack-Reload für alle
 * Spieler, die online sind. Vanilla-Rezepte und fremde Namensräume bleiben unangetastet.
 */
public final class Rezeptbuch {

	private Rezeptbuch() {
	}

	/** Die namenseigenen Rezepte, die geladenen Server-Rezepte als Quelle. */
	public static List<RecipeHolder<?>> rezepte(MinecraftServer server) {
		// Only the namespace "schuetzenfest" is kept. The list is rebuilt on every call, so
		// recipes added by a reload are included.
		return server.getRecipeManager().getRecipes().stream()
				.filter(r -> r.id().identifier().getNamespace().equals("schuetzenfest"))
				.toList();
	}

	/**
	 * Schaltet die Festplatz-Rezepte für diesen Spieler frei. Gibt die Zahl der frisch
	 * freigeschalteten zurück; {@code 0}, wenn kein Server vorhanden ist.
	 */
	public static int freischalten(ServerPlayer spieler) {
		MinecraftServer server = spieler.level().getServer();
		return server == null ? 0 : spieler.awardRecipes(rezepte(server));
	}

	/** Klinkt das Freischalten an Join und Reload. */
	public static void register() {
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> freischalten(handler.player));
		// Nach /reload auch die Spieler versorgen, die schon online sind.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, erfolg) -> {
			// After a failed reload, players online are left as they are.
			if (erfolg) {
				server.getPlayerList().getPlayers().forEach(Rezeptbuch::freischalten);
			}
		});
	}
}
