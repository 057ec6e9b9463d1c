// Stand-in for VillagerModel (Minecraft's client): the two base meshes and the posing the mod's mixins extend.
package net.minecraft.client.model.npc;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;

public class VillagerModel extends EntityModel<VillagerRenderState> {
	public VillagerModel(ModelPart root) {
		super(root);
	}

	@Override
	public void setupAnim(VillagerRenderState state) {
		// Unlike the game's villager model, this turns no head and swings no legs.
		super.setupAnim(state);
	}

	public static MeshDefinition createBodyModel() {
		MeshDefinition mesh = createNoHatModel();
		mesh.getRoot().getChild("head").addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4, -10, -4, 8, 10, 8), PartPose.ZERO);
		return mesh;
	}

	/**
	 * Unlike the game, this gives the head no nose.
	 */
	public static MeshDefinition createNoHatModel() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -10, -4, 8, 10, 8), PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 20).addBox(-4, 0, -3, 8, 12, 6), PartPose.ZERO);
		root.addOrReplaceChild("arms", CubeListBuilder.create().texOffs(40, 38).addBox(-4, 2, -2, 8, 4, 4), PartPose.offset(0, 3, -1));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 22).addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-2, 12, 0));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 22).mirror(true).addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(2, 12, 0));
		return mesh;
	}
}
