/*
 * Tests Zugfahrplan on ROUTE at 0.5 blocks per tick with a 10-tick stop at the HALT marker: 12
 * blocks take 24 ticks, and the stop brings the total to 34.
 */
package io.github.galvoto.schuetzenfest.umzug;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class ZugfahrplanTest {
	static final Route ROUTE = new Route(List.of(new Wegpunkt(new BlockPos(0, 64, 0), MarkerArt.START),
			new Wegpunkt(new BlockPos(0, 64, 6), MarkerArt.HALT), new Wegpunkt(new BlockPos(6, 64, 6), MarkerArt.ZIEL)));

	@Test
	void haltHaeltDieStreckeAn() {
		var plan = new Zugfahrplan(ROUTE, 0.5, 10);
		assertEquals(34, plan.dauer());
		assertEquals(3.5, plan.stand(6).position().z, 1e-9);
		// Distance 6 is reached at tick 12 and held until tick 22.
		var halt = plan.stand(15);
		assertTrue(halt.haelt());
		assertEquals(6, halt.strecke(), 1e-9);
		// Six ticks after the stop: 6 + 3 = 9 along the route, which is x 3.5.
		assertEquals(3.5, plan.stand(28).position().x, 1e-9);
		assertEquals(0, plan.stand(-5).strecke(), 1e-9);
		assertTrue(plan.stand(34).fertig());
	}

	@Test
	void tickBeiIstDieAnkunft() {
		var plan = new Zugfahrplan(ROUTE, 0.5, 10);
		assertEquals(0, plan.tickBei(-1));
		assertEquals(12, plan.tickBei(6));
		assertEquals(28, plan.tickBei(9));
		assertEquals(34, plan.tickBei(100));
	}
}
