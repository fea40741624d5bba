package com.bridetra.platform.single.item;

/**
 * The item the game sells: its id, price (yuan, as text), title and the game's own data.
 */
public class GamePropsInfo {
	private final String propsId;
	/**
	 * Text such as "1.00"; newOrder copies it into the order unchanged.
	 */
	private final String price;
	private final String title;
	/**
	 * newOrder uses this as the order's extra info only when payWithExtra got no extraData.
	 */
	private final String userdata;

	public GamePropsInfo(String propsId, String price, String title, String userdata) {
		this.propsId = propsId;
		this.price = price;
		this.title = title;
		this.userdata = userdata;
	}

	public String getPropsId() {
		return propsId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getUserdata() {
		return userdata;
	}
}
