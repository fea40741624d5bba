package com.bridetra.platform.single.crypto;

/**
 * The pay client's crypto set-up. This SDK holds no key of its own: init only marks it ready.
 */
public class SingleSdkCrypto {
	private static final SingleSdkCrypto INSTANCE = new SingleSdkCrypto();
	private boolean ready;

	public static SingleSdkCrypto getInstance() {
		return INSTANCE;
	}

	/**
	 * Can be called any number of times; it only sets the flag.
	 */
	public void init() {
		ready = true;
	}
}
