// Stand-in for ServerTickRateManager (Minecraft), written from the mod's calls.
package net.minecraft.server;

public class ServerTickRateManager {
	private float tickrate = 20f;
	private boolean frozen;
	private int sprintTicks;

	public float tickrate() {
		return tickrate;
	}

	public void setTickRate(float tickrate) {
		this.tickrate = tickrate;
	}

	public long nanosecondsPerTick() {
		return (long) (1_000_000_000L / tickrate);
	}

	/**
	 * Only frozen counts here; the game's also runs ticks requested by /tick step.
	 */
	public boolean runsNormally() {
		return !frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public boolean isSprinting() {
		return sprintTicks > 0;
	}

	public void requestGameToSprint(int ticks) {
		sprintTicks = ticks;
	}

	/** One server tick has passed. */
	void tick() {
		if (sprintTicks > 0) sprintTicks--;
	}
}
