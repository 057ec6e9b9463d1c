// Stand-in for PoseStack (Minecraft's Blaze3D renderer), written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A stack of position and normal matrices (JOML). */
public class PoseStack {
	private final Deque<Pose> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void pushPose() {
		Pose top = last();
		stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
	}

	public void popPose() {
		if (stack.size() == 1) {
			throw new IllegalStateException("PoseStack underflow");
		}
		stack.pop();
	}

	public Pose last() {
		return stack.peek();
	}

	public void translate(float x, float y, float z) {
		last().pose.translate(x, y, z);
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		Pose p = last();
		p.pose.scale(x, y, z);
		if (x != 0 && y != 0 && z != 0) {
			p.normal.scale(1 / x, 1 / y, 1 / z);
		}
	}

	public void mulPose(Matrix4f matrix) {
		Pose p = last();
		p.pose.mul(matrix);
		p.normal.mul(new Matrix3f(matrix).invert().transpose());
	}

	public static final class Pose {
		private final Matrix4f pose;
		private final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}

		public void set(Pose other) {
			pose.set(other.pose);
			normal.set(other.normal);
		}

		public Vector3f transformNormal(Vector3fc n, Vector3f out) {
			return normal.transform(n, out).normalize();
		}
	}
}
