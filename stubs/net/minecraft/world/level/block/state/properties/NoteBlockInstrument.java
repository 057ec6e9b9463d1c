// Stand-in for NoteBlockInstrument (Minecraft), written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
	BASEDRUM, HAT, BASS
}
