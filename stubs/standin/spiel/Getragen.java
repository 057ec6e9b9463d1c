// Stand-in host: what the Trinkets mod does in the game with worn trinkets: it ticks each one through its callback on
// every server tick, and its trinket screen puts the held item into its slot (asking canEquip) or takes a worn one back
// into the hand; it saves the worn stacks with their wearer and puts them back on load. The console line
// `trinket [group/slot [N]]` and the worn slots that `inv` lists.
package standin.spiel;

import eu.pb4.trinkets.api.TrinketDaten;
import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketSlotAccess;
import eu.pb4.trinkets.api.TrinketsApi;
import eu.pb4.trinkets.api.callback.TrinketCallback;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

final class Getragen {
	private Getragen() {}

	/** Slot id → place → the stack worn there, with the item-stack codec the inventory is saved with. */
	private static final Codec<Map<String, Map<String, ItemStack>>> GESPEICHERT = Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, ItemStack.CODEC));

	/** The wearer's worn stacks into its saved data. */
	static void speichern(LivingEntity wesen, JsonWerte.Ausgabe a) {
		Map<String, Map<String, ItemStack>> getragen = new TreeMap<>();
		TrinketsApi.getAttachment(wesen).inventories.forEach((platz, inv) -> {
			for (int i = 0; i < inv.getContainerSize(); i++) {
				if (!inv.getItem(i).isEmpty()) getragen.computeIfAbsent(platz, k -> new TreeMap<>()).put(Integer.toString(i), inv.getItem(i));
			}
		});
		if (!getragen.isEmpty()) a.store("Trinkets", GESPEICHERT, getragen);
	}

	/** The saved worn stacks back into the wearer's slots (a slot its type no longer has is left out). */
	static void laden(LivingEntity wesen, JsonWerte.Eingabe e) {
		e.read("Trinkets", GESPEICHERT).ifPresent(m -> m.forEach((platz, stacks) -> {
			TrinketInventory inv = TrinketsApi.getAttachment(wesen).getInventory(platz);
			if (inv != null) stacks.forEach((i, s) -> inv.setItem(Integer.parseInt(i), s));
		}));
	}

	/** Every living entity's worn trinkets, each through its item's callback. */
	static void ticken(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity e : level.getAllEntities()) {
				if (!(e instanceof LivingEntity wesen) || e.isRemoved()) continue;
				for (TrinketInventory inv : TrinketsApi.getAttachment(wesen).inventories.values()) {
					for (int i = 0; i < inv.getContainerSize(); i++) {
						ItemStack s = inv.getItem(i);
						TrinketCallback rueckruf = s.isEmpty() ? null : TrinketCallback.CALLBACKS.get(s.getItem());
						if (rueckruf != null) rueckruf.tick(s, new TrinketSlotAccess(inv, i), wesen);
					}
				}
			}
		}
	}

	/** The player's worn trinkets, one line per filled place. */
	static void zeigen(ServerPlayer spieler) {
		for (String platz : TrinketDaten.plaetze(spieler.getType()).keySet()) {
			TrinketInventory inv = TrinketsApi.getAttachment(spieler).getInventory(platz);
			for (int i = 0; i < inv.getContainerSize(); i++) {
				ItemStack s = inv.getItem(i);
				DyedItemColor farbe = s.get(DataComponents.DYED_COLOR);
				if (!s.isEmpty()) Spiel.aus("[Getragen] " + platz + " " + i + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem())
						+ " \"" + s.getHoverName().getString() + "\"" + (farbe == null ? "" : String.format(" gefärbt #%06X", farbe.rgb())));
			}
		}
	}

	/** trinket: the held item into the first free place of a slot that takes it; trinket group/slot [N]: that worn one into the hand. */
	static void wechseln(ServerPlayer spieler, String[] w) {
		ItemStack hand = spieler.getMainHandItem();
		if (w.length == 1) {
			if (hand.isEmpty()) {
				Spiel.aus("[Host] trinket: nichts in der Hand");
				return;
			}
			Map<String, Integer> plaetze = TrinketDaten.plaetze(spieler.getType());
			boolean passt = false;
			for (String platz : TrinketDaten.plaetzeFuer(hand.getItem())) {
				if (!plaetze.containsKey(platz)) continue;
				passt = true;
				TrinketInventory inv = TrinketsApi.getAttachment(spieler).getInventory(platz);
				for (int i = 0; i < inv.getContainerSize(); i++) {
					if (!inv.getItem(i).isEmpty()) continue;
					TrinketCallback rueckruf = TrinketCallback.CALLBACKS.get(hand.getItem());
					if (rueckruf != null && !rueckruf.canEquip(hand, new TrinketSlotAccess(inv, i), spieler)) {
						Spiel.aus("[Host] trinket: " + hand.getHoverName().getString() + " darf nicht an " + platz + " angelegt werden");
						return;
					}
					inv.setItem(i, hand.split(1));
					Spiel.aus("[Host] trinket: " + inv.getItem(i).getHoverName().getString() + " an " + platz + " " + i + " angelegt");
					return;
				}
			}
			Spiel.aus("[Host] trinket: " + (passt ? "kein freier Platz für " : "kein Platz nimmt ") + hand.getHoverName().getString());
			return;
		}
		TrinketInventory inv = TrinketsApi.getAttachment(spieler).getInventory(w[1]);
		int i = w.length > 2 ? Integer.parseInt(w[2]) : 0;
		if (inv == null || i < 0 || i >= inv.getContainerSize() || inv.getItem(i).isEmpty()) {
			Spiel.aus("[Host] trinket: an " + w[1] + " " + i + " wird nichts getragen");
		} else if (!hand.isEmpty()) {
			Spiel.aus("[Host] trinket: die Hand ist nicht leer");
		} else {
			spieler.setItemInHand(InteractionHand.MAIN_HAND, inv.getItem(i));
			inv.setItem(i, ItemStack.EMPTY);
			Spiel.aus("[Host] trinket: " + spieler.getMainHandItem().getHoverName().getString() + " von " + w[1] + " " + i + " in die Hand");
		}
	}
}
