// Stand-in for CubeListBuilder (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
	private record Box(int u, int v, float x, float y, float z, float w, float h, float d, float grow, boolean mirror) {
	}

	private final List<Box> boxes = new ArrayList<>();
	private int u, v;
	private boolean mirror;

	public static CubeListBuilder create() {
		return new CubeListBuilder();
	}

	public CubeListBuilder texOffs(int u, int v) {
		this.u = u;
		this.v = v;
		return this;
	}

	public CubeListBuilder mirror() {
		return mirror(true);
	}

	public CubeListBuilder mirror(boolean mirror) {
		this.mirror = mirror;
		return this;
	}

	public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
		return addBox(x, y, z, w, h, d, new CubeDeformation(0));
	}

	public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation def) {
		// Keeps one uniform grow per box, while the game's deformation can grow each axis apart.
		boxes.add(new Box(u, v, x, y, z, w, h, d, def.grow(), mirror));
		return this;
	}

	List<ModelPart.Cube> bake(int texW, int texH) {
		List<ModelPart.Cube> cubes = new ArrayList<>();
		for (Box b : boxes) {
			cubes.add(new ModelPart.Cube(b.u, b.v, b.x, b.y, b.z, b.w, b.h, b.d, b.grow, b.mirror, texW, texH));
		}
		return cubes;
	}
}
