// Stand-in for the ad request of Google's ad SDK, which no registry here serves. It carries
// nothing, as no ad server is reached.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
