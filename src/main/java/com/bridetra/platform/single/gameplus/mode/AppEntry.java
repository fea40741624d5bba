package com.bridetra.platform.single.gameplus.mode;

/**
 * An installed package and the hash that goes with it.
 */
public class AppEntry {
	/**
	 * A plain holder; both fields stay null until set.
	 */
	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
