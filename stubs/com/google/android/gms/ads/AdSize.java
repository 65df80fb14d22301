// Stand-in for the ad size of Google's ad SDK, which no registry here serves: a size in dp.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int width;

	final int height;

	public AdSize(int widthDp, int heightDp) {
		width = widthDp;
		height = heightDp;
	}
}
