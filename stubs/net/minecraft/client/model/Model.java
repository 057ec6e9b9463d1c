// Stand-in for Model (Minecraft's client), written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** A part tree posed from a render state of type S. */
public abstract class Model<S> {
	protected final ModelPart root;

	protected Model(ModelPart root) {
		this.root = root;
	}

	public final ModelPart root() {
		return root;
	}

	public final RenderType renderType(Identifier texture) {
		return RenderTypes.entityCutout(texture);
	}

	/** Puts every part back to its baked pose; subclasses pose from the state after this. */
	public void setupAnim(S state) {
		root.visit(ModelPart::resetPose);
	}
}
