package com.flurry.android;

/**
 * Stand-in for Flurry's ads API: no ads are fetched; the setting is only logged.
 */
public final class FlurryAds {
	private FlurryAds() {
	}

	public static void enableTestAds(boolean enabled) {
		FlurryAgent.log("test ads " + (enabled ? "on" : "off"));
	}
}
