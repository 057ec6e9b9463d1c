/*
 * Checks Route on ZugfahrplanTest's 12-block route: before the start the position runs back along
 * the first leg (-2 gives z -1.5), past the end it stays at x 6.5, and a vertical leg gives no
 * direction.
 */
package io.github.galvoto.schuetzenfest.umzug;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class RouteTest {

	@Test
	void positionUndRichtung() {
		var r = ZugfahrplanTest.ROUTE;
		assertEquals(12, r.laenge(), 1e-9);
		assertEquals(-1.5, r.positionBei(-2).z, 1e-9);
		assertEquals(2.5, r.positionBei(8).x, 1e-9);
		assertEquals(6.5, r.positionBei(100).x, 1e-9);
		assertEquals(1, r.richtungBei(7).x, 1e-9);
		assertEquals(1, r.richtungBei(-3).z, 1e-9);
		var steil = new Route(List.of(new Wegpunkt(new BlockPos(0, 64, 0), MarkerArt.START),
				new Wegpunkt(new BlockPos(0, 70, 0), MarkerArt.WEG), new Wegpunkt(new BlockPos(-4, 70, 0), MarkerArt.ZIEL)));
		assertEquals(-1, steil.richtungBei(1).x, 1e-9, "senkrechtes Stueck zaehlt nicht");
	}
}
