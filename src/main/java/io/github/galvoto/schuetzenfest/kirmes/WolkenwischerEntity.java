/*
 * A 16-seat ride that leaves its seat positions, exit points and stopping rule to
 * WolkenwischerFahrt, all worked out from the current winkel(). Each tick it reads the ride
 * section and whether the bench is bouncing, both before and after the superclass tick. On the
 * server it plays a sound at three of these changes: departure, the start of reverse travel, and
 * the bench starting to bounce.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Der Wolkenwischer, ein Fahrgeschäft mit 16 Plätzen. */
public class WolkenwischerEntity extends Fahrgeschaeft {
	public WolkenwischerEntity(EntityType<? extends WolkenwischerEntity> typ, Level level) {
		super(typ, level);
	}

	@Override
	public int plaetze() {
		return 16;
	}

	/** Eine Umdrehung pro Minute (Bogenmaß je Tick). */
	@Override
	protected double hoechstTempo() {
		// 2π / 1200 ≈ 6.2832 / 1200 = 0.0052360, so one full turn takes 1200 ticks, which is 60 s
		// at 20 ticks per second.
		return 0.005235987755982988;
	}

	/** Ausgeschaltet hält er erst unten am Einstieg an. */
	@Override
	protected double zielTempo() {
		// While switched on, the target is always full speed. Once switched off, it keeps full
		// speed until the angle is at the bottom, and only then targets 0.
		return an() || !WolkenwischerFahrt.unten(winkel()) ? hoechstTempo() : 0;
	}

	@Override
	public boolean untenAmEinstieg() {
		return WolkenwischerFahrt.unten(winkel());
	}

	@Override
	protected double[] sitz(int platz, double winkel) {
		return WolkenwischerFahrt.sitz(platz, winkel);
	}

	@Override
	protected double[] ausstieg(int platz, double winkel) {
		return WolkenwischerFahrt.ausstieg(platz, winkel);
	}

	/** Mitfahrer schauen beim Einsteigen in die Richtung des Fahrgeschäfts. */
	@Override
	protected void addPassenger(Entity mitfahrer) {
		// Body yaw exists only on LivingEntity, hence the type check on the last line.
		super.addPassenger(mitfahrer);
		mitfahrer.setYRot(getYRot());
		mitfahrer.setYHeadRot(getYRot());
		if (mitfahrer instanceof LivingEntity lebewesen) lebewesen.setYBodyRot(getYRot());
	}

	@Override
	public Item alsItem() {
		return KirmesItems.WOLKENWISCHER;
	}

	@Override
	protected FahrgeschaeftHuelle huellenFormen() {
		return FahrgeschaeftHuellen.wolkenwischer();
	}

	@Override
	public void tick() {
		// Both values are taken before super.tick so they can be compared with the state after it.
		WolkenwischerFahrt.Abschnitt vorher = WolkenwischerFahrt.abschnitt(winkel());
		// Bouncing means a value above 0.5. The same test after the tick catches only the
		// crossing, so the sound plays once and not on every tick.
		boolean huepfteVorher = WolkenwischerFahrt.huepfen(winkel()) > 0.5;
		super.tick();
		// The sounds below are played on the server only, with a null player, so every nearby
		// client hears them.
		if (!(level() instanceof ServerLevel)) return;
		WolkenwischerFahrt.Abschnitt jetzt = WolkenwischerFahrt.abschnitt(winkel());
		// Abfahrt: vom Einsteigen in die Vorwärtsfahrt
		if (vorher == WolkenwischerFahrt.Abschnitt.EINSTEIGEN && jetzt == WolkenwischerFahrt.Abschnitt.VORWAERTS) {
			level().playSound(null, getX(), getY() + 3, getZ(),
					SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1f, 0.7f);
		}
		// Nach dem Wenden beginnt die Rückwärtsfahrt
		if (vorher == WolkenwischerFahrt.Abschnitt.WENDEN && jetzt == WolkenwischerFahrt.Abschnitt.RUECKWAERTS) {
			level().playSound(null, getX(), getY() + 3, getZ(),
					SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.8f, 0.6f);
		}
		// Die Bank beginnt zu hüpfen: Geräusch auf Höhe der Bank
		if (!huepfteVorher && WolkenwischerFahrt.huepfen(winkel()) > 0.5) {
			// b[1] is the bench height, so the sound comes from the bench and not from the base.
			double[] b = WolkenwischerFahrt.bank(winkel());
			level().playSound(null, getX(), getY() + b[1], getZ(),
					SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.7f, 0.6f);
		}
	}
}
