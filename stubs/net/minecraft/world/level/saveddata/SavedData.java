// Stand-in for SavedData (Minecraft), written from the mod's calls.
package net.minecraft.world.level.saveddata;

/** Data kept with a world; it is written on the next save once it is marked dirty. */
public abstract class SavedData {
	private boolean dirty;

	public void setDirty() {
		setDirty(true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}
}
