/*
 * Pairs a skin image with the player name that SkinCache matches on.
 */
package fr.seltezo.androidremotebukkit;

import java.awt.image.BufferedImage;

/**
 * Represent a member in SkinCache
 */
public class SkinHeader {

	public BufferedImage skin;
	public String pseudo;

	public SkinHeader() {
	}

	public SkinHeader(final BufferedImage skin, final String pseudo) {
		this.skin = skin;
		this.pseudo = pseudo;
	}
}
