package io.github.galvoto.schuetzenfest.koenig;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Die eigenen Datenkomponenten des Schützenfests.
 */
public final class KoenigsKomponenten {

	/**
	 * Die Daten der Königskette an einem Gegenstand; dauerhaft gespeichert
	 * und mit dem Client abgeglichen.
	 */
	public static final DataComponentType<KoenigsketteDaten> KOENIGSKETTE =
			Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
					Schuetzenfest.id("koenigskette"),
					DataComponentType.<KoenigsketteDaten>builder()
							.persistent(KoenigsketteDaten.CODEC)
							.networkSynchronized(KoenigsketteDaten.STREAM_CODEC)
							.build());

	/**
	 * The component type is registered when this class is initialised, so register() must be
	 * called during mod setup while the registry is still open.
	 */
	private KoenigsKomponenten() {
	}

	/** Leer; der Aufruf lädt die Klasse und registriert damit die Komponenten. */
	public static void register() {
	}
}
