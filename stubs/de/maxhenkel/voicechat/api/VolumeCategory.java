// Stand-in for VolumeCategory (the Simple Voice Chat API): a volume slider players can set.
package de.maxhenkel.voicechat.api;

public record VolumeCategory(String id, String name, String nameTranslationKey, String description, String descriptionTranslationKey) {
	/**
	 * This builder has no icon setter, while the voice chat API's builder also takes an icon.
	 */
	public static final class Builder {
		private String id, name, nameKey, description, descriptionKey;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setNameTranslationKey(String key) {
			this.nameKey = key;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setDescriptionTranslationKey(String key) {
			this.descriptionKey = key;
			return this;
		}

		public VolumeCategory build() {
			return new VolumeCategory(id, name, nameKey, description, descriptionKey);
		}
	}
}
