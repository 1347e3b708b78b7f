/*
 * Holds process-wide state for every screen. onCreate starts Flurry and fills the per-page
 * rewarded flags. getAdRequest builds each ad request with a G content rating and, after
 * setNPA(true), the npa extra. Activities reach it by casting getApplication().
 */
package com.fennolor.ben10coloring;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;

public class MyApplication extends Application {

    private boolean showAds = true;
    private boolean NPA = false;
    /**
     * One flag per selection page, 51 entries. The fill in onCreate matters because entries start
     * as null and getRewarded's unboxing of null would throw NullPointerException. pos must be 0
     * to 50.
     */
    private Boolean[] rewarded = new Boolean[SelectionActivity.PAGES_N];

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry_api_key));
        Arrays.fill(rewarded, false);
    }

    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // Both extras reach AdMob through the adapter bundle. Each call builds a fresh request, so
        // a setNPA change applies to the next request only.
        extras.putString("max_ad_content_rating", "G");
        if (NPA) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else
            Log.d("npa", "0");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        return adRequest;
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setNPA(boolean isNPA) {
        NPA = isNPA;
    }

    public boolean getRewarded(int pos) {
        return rewarded[pos];
    }

}
