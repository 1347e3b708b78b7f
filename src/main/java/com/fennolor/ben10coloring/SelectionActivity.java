/*
 * Picture browser. onStart rebuilds a ViewPager of 51 SelectionFragment pages with arrow buttons
 * and tab dots, restoring the last viewed page. When ads are on, a banner loads in onCreate and an
 * interstitial is shown on every second onStart, with a new one loaded after each close. Tapping a
 * picture starts ColoringActivity with the picture index. Other buttons offer a rate dialog, mail,
 * sharing and market links.
 */
package com.fennolor.ben10coloring;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.braveren.coloringlib.Sound;

import hotchemi.android.rate.AppRate;

@SuppressWarnings("ALL")
public class SelectionActivity extends FragmentActivity {

    /**
     * Pages 0 to 49 each show one picture and page 50 shows the last layout. The same value sizes
     * MyApplication's rewarded array.
     */
    public static final int PAGES_N = 51;
    /**
     * The interstitial is tried when showAdCounter is a multiple of this.
     */
    private static final int SHOW_AD_FREQ = 2;

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private ImageButton leftArrow, rightArrow;
    /**
     * Launch and install-day thresholds passed to AppRate.
     */
    static final int RATE_ME_LAUNCHES = 3;
    static final int RATE_ME_DAYS = 3;
    /**
     * Stays null when ads are off. onStart touches it only inside the showAds branch.
     */
    InterstitialAd mInterstitialAd;
    private int showAdCounter = 0;

    /**
     * Page restored when onStart rebuilds the pager and updated by the page listener, so returning
     * from coloring keeps the page.
     */
    private int savedPosition = 0;

    private void initAds() {
        if (((MyApplication) getApplication()).getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(((MyApplication) getApplication()).getAdRequest());


            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // Loading a new ad on close keeps one ready for the next qualifying onStart.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(((MyApplication) getApplication()).getAdRequest());
    }

    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Runs on every onStart with a new adapter, then jumps to savedPosition. The listener is
     * attached after that jump, so arrows keep their layout visibility until the first page
     * change.
     */
    private void initPager() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(savedPosition);

        pager.clearOnPageChangeListeners(); //the listener of an earlier onStart
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                savedPosition = position;
                // Page 0 hides the left arrow and page 50 hides the right one.
                if (position == 0)
                    leftArrow.setVisibility(View.INVISIBLE);
                else
                    leftArrow.setVisibility(View.VISIBLE);

                if (position == PAGES_N - 1)
                    rightArrow.setVisibility(View.INVISIBLE);
                else
                    rightArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

    }

    /**
     * Builds one character per page, a bullet for the current page and a middle dot for others.
     * Current page 2 gives "··•" followed by 48 middle dots.
     */
    private String getNavigationString() {
        String controlDots = "";
        for (int i = 0; i < PAGES_N; i++)
            if (pager.getCurrentItem() == i)
                controlDots += "\u2022";
            else
                controlDots += "\u00B7";
        return controlDots;
    }
    public void initTabDotLayout() {
        TabLayout dotLayout = findViewById(R.id.tabDots);
        dotLayout.clearOnTabSelectedListeners(); //the listener of an earlier onStart
        // Creates one tab dot per adapter page, 51 in all. The true argument refreshes the tabs
        // when the adapter changes.
        dotLayout.setupWithViewPager(pager, true);

        dotLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGES_N;
        }

        @Override
        public Fragment getItem(int i) {
            // A page is locked only when ads are on, the index is 48 or 49, and its rewarded flag
            // is false. For example, i = 48 with ads on and rewarded[48] false gives locked =
            // true. Only i = 50 gets isLast.
            SelectionFragment f = SelectionFragment.newInstance(i, i == PAGES_N - 1, ((MyApplication) getApplication()).getShowAds() && (i == 49 || i == 48) && !((MyApplication) getApplication()).getRewarded(i));
            return f;
        }
    }



    /**
     * Builds a mailto URI with the encoded subject and body and lets the user pick a mail app.
     */
    private void showMail() {
        String uriText =
                "mailto:" + getString(R.string.mail_email) +
                        "?subject=" + Uri.encode(getString(R.string.mail_subject)) +
                        "&body=" + Uri.encode(getString(R.string.mail_body));
        Uri uri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }

    /**
     * Opens the market details page for package s. startActivity throws ActivityNotFoundException
     * if no app handles market: URIs.
     */
    private void showMarket(String s) {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
        String uriS = "market://details?id=" + s;
        browseIntent.setData(Uri.parse(uriS));
        startActivity(browseIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        initAds();
        initRateMe();

        // monitor() must run before the check so that this launch is counted.
        showRateMe();
    }

    /**
     * Views and pager are rebuilt on each start. The first onStart sets the counter to 1 and shows
     * nothing, and the second sets it to 2 and shows a loaded ad. If no ad is loaded the counter
     * drops back to 1, so the next onStart tries again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initButtonArrow();
        initPager();
        initTabDotLayout();

        if (((MyApplication) getApplication()).getShowAds()) {
            showAdCounter++;

            if (showAdCounter % SHOW_AD_FREQ == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    showAdCounter--;
                }
            }
        }
    }

    private void initButtonArrow() {
        leftArrow = findViewById(R.id.page_prev);
        rightArrow = findViewById(R.id.page_next);
    }

    public void onPrevPageClick(View v) {
        Sound.playSound(Sound.getMap().get("click"));

        int current = pager.getCurrentItem();
        // Bounds keep the page within 0 to PAGES_N - 1.
        if (current > 0)
            pager.setCurrentItem(current - 1, true);
    }

    public void onNextPageClick(View v) {
        Sound.playSound(Sound.getMap().get("click"));

        int current = pager.getCurrentItem();
        if (current < PAGES_N - 1)
            pager.setCurrentItem(current + 1, true);
    }

    /**
     * The view's tag is the Integer SelectionFragment set, the page index. It is unboxed and sent
     * as the picI extra.
     */
    public void onImageClick(View v) {
        FlurryAgent.logEvent("Selection_Image_Click");

        Intent mIntent = new Intent(this, ColoringActivity.class);
        mIntent.putExtra("picI", (int) v.getTag());

        startActivity(mIntent);
    }

    /**
     * Two-step dialog. "Yes" leads to a market prompt and "no" leads to a mail prompt. Each
     * first-step handler shows the next dialog and dismisses its own.
     */
    public void onRateClick(View view) {
        Sound.playSound(Sound.getMap().get("click"));
        FlurryAgent.logEvent("Selection_Rate_Click");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SelectionActivity.this);
                builder1.setMessage(R.string.rate_mail);
                builder1.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMail();
                        dialog.dismiss();
                    }
                });
                AlertDialog ad = builder1.create();
                ad.show();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SelectionActivity.this);
                builder1.setMessage(R.string.rate_market);
                builder1.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMarket(getPackageName());
                        dialog.dismiss();
                    }
                });
                AlertDialog ad = builder1.create();
                ad.show();
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Plain-text share with the same body and market URL that ColoringActivity.share uses.
     */
    public void onShareClick(View view) {
        Sound.playSound(Sound.getMap().get("click"));
        FlurryAgent.logEvent("Selection_Share_Click");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String sub = getString(R.string.share_subject);
        String msg = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }

    public void onPromoClick(View v){
        Sound.playSound(Sound.getMap().get("click"));
        FlurryAgent.logEvent("Selection_Promo_Click");

        // The tapped view's tag holds the package name to open.
        String appPackage= v.getTag().toString();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+appPackage));
        startActivity(intent);
    }

}
