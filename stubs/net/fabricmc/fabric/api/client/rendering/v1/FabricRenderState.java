// Stand-in for FabricRenderState (the Fabric API): extra data on render states (the game's render states implement it).
package net.fabricmc.fabric.api.client.rendering.v1;

public interface FabricRenderState {
	<T> T getData(RenderStateDataKey<T> key);

	<T> void setData(RenderStateDataKey<T> key, T value);
}
