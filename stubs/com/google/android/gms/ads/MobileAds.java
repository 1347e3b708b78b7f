// Stand-in for the Google Mobile Ads SDK, which is not served at a version that has this call:
// no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
