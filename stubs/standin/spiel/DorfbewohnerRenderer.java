// Stand-in host: the game's own renderer for villagers (the villager model from its layer, the villager texture),
// so that `render @id` draws them with the layers mods add through the layer registration callback.
package standin.spiel;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;

final class DorfbewohnerRenderer extends MobRenderer<Villager, VillagerRenderState, VillagerModel> {
	private static final Identifier TEXTUR = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/villager/villager.png");

	DorfbewohnerRenderer(EntityRendererProvider.Context context) {
		super(context, new VillagerModel(context.bakeLayer(new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", "villager"), "main"))), 0.5f);
	}

	@Override
	public VillagerRenderState createRenderState() {
		return new VillagerRenderState();
	}

	@Override
	public Identifier getTextureLocation(VillagerRenderState state) {
		return TEXTUR;
	}
}
