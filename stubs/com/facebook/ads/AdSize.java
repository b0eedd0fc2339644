// Stand-in for Facebook Audience Network's AdSize (an ad service, not rebuilt here).
package com.facebook.ads;

public class AdSize {
    /**
     * Holds no width or height, unlike the library's 50-high banner size.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
