package io.github.galvoto.schuetzenfest.koenig;

import net.minecraft.world.item.Item;

/**
 * Die Königskette als Gegenstand. Ihre Daten (König, Amtszeit, Vorgänger) trägt sie in
 * {@link KoenigsKomponenten#KOENIGSKETTE}; wer sie anlegen darf und wie lange sie angelegt bleibt,
 * regelt {@link Koenigswuerde#KETTEN_REGELN} über das Zubehör, den Tooltip ergänzt der Client.
 */
public class KoenigsketteItem extends Item {

	public KoenigsketteItem(Item.Properties properties) {
		super(properties);
	}
}
