// Stand-in for PartDefinition (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** One node of a mesh: its cubes, its pose and its named children. */
public class PartDefinition {
	private final CubeListBuilder cubes;
	private final PartPose pose;
	private final Map<String, PartDefinition> children = new LinkedHashMap<>();

	PartDefinition(CubeListBuilder cubes, PartPose pose) {
		this.cubes = cubes;
		this.pose = pose;
	}

	public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
		PartDefinition kind = new PartDefinition(cubes, pose);
		// Drops the replaced child's own children, while the game moves them onto the new part.
		children.put(name, kind);
		return kind;
	}

	public PartDefinition getChild(String name) {
		PartDefinition kind = children.get(name);
		if (kind == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return kind;
	}

	ModelPart bake(int texW, int texH) {
		Map<String, ModelPart> teile = new LinkedHashMap<>();
		children.forEach((name, kind) -> teile.put(name, kind.bake(texW, texH)));
		ModelPart teil = new ModelPart(cubes.bake(texW, texH), teile);
		teil.setInitialPose(pose);
		return teil;
	}
}
