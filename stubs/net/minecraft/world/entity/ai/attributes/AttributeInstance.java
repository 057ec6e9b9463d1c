// Stand-in for AttributeInstance (Minecraft), written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** One attribute of an entity: a base value and the modifiers on it. */
public class AttributeInstance {
	private final Attribute attribute;
	private double baseValue;
	private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

	public AttributeInstance(Attribute attribute, double baseValue) {
		this.attribute = attribute;
		this.baseValue = baseValue;
	}

	public void setBaseValue(double value) {
		baseValue = value;
	}

	public void addOrUpdateTransientModifier(AttributeModifier modifier) {
		modifiers.put(modifier.id(), modifier);
	}

	public void removeModifier(Identifier id) {
		modifiers.remove(id);
	}

	public double getValue() {
		double v = baseValue;
		for (AttributeModifier m : modifiers.values()) v *= 1 + m.amount();
		return v;
	}
}
