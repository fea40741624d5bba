package com.bridetra.platform.single.item;

/**
 * How the logo shows: time in seconds as a decimal string, type (1: no logo) and display mode
 * (0: shown).
 */
public class LogoConfig {
	/**
	 * A decimal string such as "1.5" seconds, not a number. No field changes after construction.
	 */
	private final String logoTime;
	private final int logoType;
	private final int displayMode;

	public LogoConfig(String logoTime, int logoType, int displayMode) {
		this.logoTime = logoTime;
		this.logoType = logoType;
		this.displayMode = displayMode;
	}

	public String getLogoTime() {
		return logoTime;
	}

	public int getLogoType() {
		return logoType;
	}

	public int getDisplayMode() {
		return displayMode;
	}
}
