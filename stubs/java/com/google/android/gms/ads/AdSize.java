// Stand-in for Google Mobile Ads' AdSize (an ad service is not rebuilt here): only the banner size
// that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * Always 50, unlike real smart banners.
     */
    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
