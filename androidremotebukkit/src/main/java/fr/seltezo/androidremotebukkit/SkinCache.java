/*
 * Holds recent skins in a fixed 250-slot array, filled from index 0 upward. When the next free
 * slot reaches 245, the 50 oldest entries are dropped and the rest shift down. Name lookups stop
 * at the first empty slot.
 */
package fr.seltezo.androidremotebukkit;

public class SkinCache {

	public SkinHeader[] skins = new SkinHeader[250];
	public int toClear = 50;

	public void clear() {
		final SkinHeader[] temp = new SkinHeader[this.skins.length];
		// With 250 slots and toClear 50, entries 50..249 move to 0..199, and slots 200..249 become
		// null.
		for (int i = 0; i < this.skins.length - this.toClear; i++)
			temp[i] = this.skins[i + this.toClear];
		this.skins = temp;
	}

	/**
	 * @return Index, -1 if no used slot
	 */
	public int getLastUsedSlot() {
		// The scan starts at the second-to-last slot.
		for (int i = this.skins.length - 2; i >= 0; i--)
			if (this.skins[i] != null)
				return i;
		return -1;
	}

	public int getFreeSlot() {
		return this.getLastUsedSlot() + 1;
	}

	public void addSkin(final SkinHeader skin) {
		int index = this.getFreeSlot();
		// For example, if the last used slot is 244, index becomes 245, and after clear it becomes
		// 195.
		if (index == this.skins.length - 5) {
			this.clear();
			index = this.getFreeSlot();
		}

		// SkinHeader keeps Object.equals, so this skips only the exact same object added twice in
		// a row.
		if (index == 0 || !this.skins[index - 1].equals(skin))
			this.skins[index] = skin;
	}

	public SkinHeader findByName(final String username) {
		for (int i = 0; i < this.skins.length && this.skins[i] != null; i++)
			if (this.skins[i].pseudo.equals(username))
				return this.skins[i];

		return null;
	}

	public void putByName(final String username, final SkinHeader skin) {
		for (int i = 0; i < this.skins.length && this.skins[i] != null; i++)
			if (this.skins[i].pseudo.equals(username))
				this.skins[i] = skin;
	}

}
