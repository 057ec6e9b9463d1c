// Stand-in for StructurePoolElement (Minecraft): an entry of a template pool, shown by its template id.
package net.minecraft.world.level.levelgen.structure.pools;

public record StructurePoolElement(String template) {
	@Override
	public String toString() {
		return "Single[" + template + "]";
	}
}
