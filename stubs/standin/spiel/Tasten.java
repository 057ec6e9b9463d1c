// Stand-in host: the player's movement keys as its client passes them to the server (the game's input packet: the
// server keeps them with ServerPlayer.setLastClientInput and takes the sneaking from them). "keys …" holds keys until
// the next change, "jump" presses jump for one tick, "sneak on|off" holds or lets go of the sneak key.
package standin.spiel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Input;

final class Tasten {
	private Tasten() {}

	private static final List<String> NAMEN = List.of("forward", "back", "left", "right", "jump", "sneak");

	/** keys [forward] [back] [left] [right] [jump] [sneak]: holds these keys and lets go of the others. */
	static void halten(String[] w) {
		List<String> gehalten = new ArrayList<>();
		for (int i = 1; i < w.length; i++) {
			if (!NAMEN.contains(w[i])) {
				Spiel.aus("[Host] keine Taste: " + w[i] + " (" + String.join(", ", NAMEN) + ")");
				return;
			}
			gehalten.add(w[i]);
		}
		senden(new Input(gehalten.contains("forward"), gehalten.contains("back"), gehalten.contains("left"), gehalten.contains("right"),
				gehalten.contains("jump"), gehalten.contains("sneak"), false));
		Spiel.aus("[Host] Tasten: " + text(Spiel.spieler.getLastClientInput()));
	}

	static void schleichen(boolean an) {
		Input i = Spiel.spieler.getLastClientInput();
		senden(new Input(i.forward(), i.backward(), i.left(), i.right(), i.jump(), an, i.sprint()));
		Spiel.aus("[Host] schleichen: " + Spiel.spieler.isShiftKeyDown());
	}

	/** Jump pressed for one tick and let go for the next (so that two jumps are two presses), then the keys held before. */
	static void springen() {
		Input vorher = Spiel.spieler.getLastClientInput();
		senden(new Input(vorher.forward(), vorher.backward(), vorher.left(), vorher.right(), true, vorher.shift(), vorher.sprint()));
		Spiel.tick();
		senden(new Input(vorher.forward(), vorher.backward(), vorher.left(), vorher.right(), false, vorher.shift(), vorher.sprint()));
		Spiel.tick();
		senden(vorher);
		Spiel.aus("[Host] jump: 1 Tick gedrückt, 1 Tick losgelassen; Tasten: " + text(vorher));
	}

	private static void senden(Input i) {
		Spiel.spieler.setLastClientInput(i);
		Spiel.spieler.setShiftKeyDown(i.shift());
		if (Spiel.lokal != null) Spiel.lokal.setShiftKeyDown(i.shift());
	}

	private static String text(Input i) {
		boolean[] an = {i.forward(), i.backward(), i.left(), i.right(), i.jump(), i.shift()};
		List<String> gehalten = new ArrayList<>();
		for (int k = 0; k < an.length; k++) if (an[k]) gehalten.add(NAMEN.get(k));
		return gehalten.isEmpty() ? "keine" : String.join(" ", gehalten);
	}
}
