// Stand-in for VertexConsumer (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Receives vertices element by element; the default methods transform by a pose. */
public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int argb);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setOverlay(int overlay);

	VertexConsumer setLight(int light);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
		return addVertex(p.x, p.y, p.z);
	}

	default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f n = pose.transformNormal(new Vector3f(x, y, z), new Vector3f());
		return setNormal(n.x, n.y, n.z);
	}

	default void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light, float nx, float ny, float nz) {
		addVertex(x, y, z).setColor(argb).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(nx, ny, nz);
	}
}
