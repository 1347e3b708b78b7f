/*
 * Robolectric tests for the app's screens: the main screen and its consent dialog, ad requests and
 * banners, the picture selection pager, the rating, mail and share intents, the promotion page and
 * the rate reminder. Ad and analytics activity is checked through log entries under fixed tags;
 * the npa tag gets an entry for each ad request built. The helpers read the last log under a tag,
 * read a dialog's message, and click an alert button and return the dialog that follows.
 */
package com.fennolor.ben10coloring;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveren.coloringlib.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import hotchemi.android.rate.AppRate;

import static com.fennolor.ben10coloring.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Returns the last message under the tag; with none logged, get(-1) throws rather than
     * answering null.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the button of the newest alert and calls settle. It then returns the newest dialog,
     * which is the same one if the click opened none.
     */
    private static Dialog answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTheAnimatedPlayButtonTheLinkAndLoadsTheSounds() {
        MainActivity main = Screens.main().get();
        // The play button must carry an animation. The privacy text must hold exactly one link
        // span with a link movement method, so the link can be tapped.
        assertNotNull(main.findViewById(R.id.playGame).getAnimation());
        TextView link = main.findViewById(R.id.privacyPolicyLink);
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // Both sounds get positive ids at start, and no selection page starts out rewarded.
        assertTrue(Sound.getMap().get("click") > 0);
        assertTrue(Sound.getMap().get("tweet") > 0);
        for (int page = 0; page < SelectionActivity.PAGES_N; page++) {
            assertFalse(((MyApplication) main.getApplication()).getRewarded(page));
        }
    }

    @Test
    public void disagreeIsStoredMakesAdsNonPersonalisedAndIsAppliedAtTheNextStart() {
        MainActivity main = Screens.main().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // At the first start the close button stays hidden until the user answers.
        assertEquals(View.GONE, consent.findViewById(R.id.closeWindow).getVisibility());
        consent.findViewById(R.id.noAgreeButton).performClick();
        assertEquals(View.VISIBLE, consent.findViewById(R.id.textViewDeclined).getVisibility());
        // Disagree stores 2 under the package name plus the consent key; agree, in the next test,
        // stores 1.
        assertEquals(2, main.getSharedPreferences("PrefFile", Context.MODE_PRIVATE)
                .getInt(main.getPackageName() + main.getString(R.string.consent_pref_key), 0));
        MyApplication app = (MyApplication) main.getApplication();
        app.getAdRequest();
        assertEquals("1", lastLog("npa"));
        consent.findViewById(R.id.closeWindow).performClick();
        assertFalse(consent.isShowing());

        // The in-memory flag is cleared here, so only the stored 2, read at the next start, can
        // bring npa 1 back. The same dialog object stays the latest, so no new consent dialog is
        // made.
        app.setNPA(false);
        Screens.main();
        assertEquals(consent, ShadowDialog.getLatestDialog());
        app.getAdRequest();
        assertEquals("1", lastLog("npa"));
    }

    @Test
    public void agreeIsStoredAndKeepsAdsPersonalised() {
        MainActivity main = Screens.main().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agreeButton).performClick();
        assertEquals(View.VISIBLE, consent.findViewById(R.id.textViewAccepted).getVisibility());
        assertEquals(View.VISIBLE, consent.findViewById(R.id.closeWindow).getVisibility());
        assertEquals(1, main.getSharedPreferences("PrefFile", Context.MODE_PRIVATE)
                .getInt(main.getPackageName() + main.getString(R.string.consent_pref_key), 0));
        ((MyApplication) main.getApplication()).getAdRequest();
        // Agreeing keeps ads personalised, with npa 0.
        assertEquals("0", lastLog("npa"));
    }

    @Test
    public void bannersLoadAndTheInterstitialShowsOnEverySecondReturn() {
        ActivityController<SelectionActivity> selection = Screens.selection();
        // The first start of the selection writes one banner log. The npa count taken here is the
        // base for the returns below.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        int requests = ShadowLog.getLogsForTag("npa").size();
        // The first return builds one ad request and leaves an interstitial loaded. The second
        // return builds none, and the third builds one more.
        selection.pause().stop().start().resume();
        assertEquals(requests + 1, ShadowLog.getLogsForTag("npa").size());
        assertTrue(selection.get().mInterstitialAd.isLoaded());
        selection.pause().stop().start().resume();
        assertEquals(requests + 1, ShadowLog.getLogsForTag("npa").size());
        selection.pause().stop().start().resume();
        assertEquals(requests + 2, ShadowLog.getLogsForTag("npa").size());
        Screens.coloring(0);
        // After the colouring screen opens, three banner logs have been written in all.
        assertEquals(3, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void playClicksAndOpensTheSelectionAndTheBirdTweets() {
        MainActivity main = Screens.main().get();
        main.findViewById(R.id.playGame).performClick();
        assertTrue(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.click));
        assertEquals(SelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tweet plays only on the bird click, not on the play button.
        assertFalse(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.tweet));
        main.findViewById(R.id.bird).performClick();
        assertTrue(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.tweet));
    }

    @Test
    public void selectionPagesThroughFiftyPicturesAndTheLastPageWithArrowsAndDots() {
        SelectionActivity selection = Screens.selection().get();
        ViewPager pager = selection.findViewById(R.id.pager);
        // Fifty pictures plus the last page make 51 pages, with one dot tab per page.
        assertEquals(51, pager.getAdapter().getCount());
        assertEquals(51, ((TabLayout) selection.findViewById(R.id.tabDots)).getTabCount());
        ImageView picture = pager.findViewWithTag(0);
        // Pictures are tagged with their index, and the first one's bitmap is 150 pixels wide.
        assertEquals(150, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        View prev = selection.findViewById(R.id.page_prev);
        View next = selection.findViewById(R.id.page_next);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Played sounds are cleared first, so the click checked next comes from the arrow.
        shadowOf(Sound.mSoundPool).clearPlayed();
        next.performClick();
        assertTrue(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.click));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        pager.setCurrentItem(50, false);
        next.performClick();
        // On the last page, 50, next neither moves the pager nor stays shown.
        assertEquals(50, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertEquals(49, pager.getCurrentItem());
    }

    @Test
    public void aPictureTapOpensItsColouringScreen() {
        SelectionActivity selection = Screens.selection().get();
        ((ViewPager) selection.findViewById(R.id.pager)).setCurrentItem(7, false);
        settle();
        // Page 7's view is looked up only after the pager has moved and settled, because a
        // ViewPager builds only pages near the current one.
        selection.findViewById(R.id.pager).findViewWithTag(7).performClick();
        Intent coloring = shadowOf(selection).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), coloring.getComponent().getClassName());
        // The picture index travels as the picI extra, and the click is logged as an analytics
        // event.
        assertEquals(7, coloring.getIntExtra("picI", -1));
        assertEquals("Selection_Image_Click", lastLog("FlurryAgent"));
    }

    @Test
    public void rateAsksAndOpensTheMarketOrTheMail() {
        SelectionActivity selection = Screens.selection().get();
        selection.findViewById(R.id.rate).performClick();
        assertEquals(selection.getString(R.string.rate_like), message(ShadowDialog.getLatestDialog()));
        // Yes to liking leads to the market question, and yes there opens this package's store
        // page.
        assertEquals(selection.getString(R.string.rate_market), message(answer(Dialog.BUTTON_POSITIVE)));
        answer(Dialog.BUTTON_POSITIVE);
        Intent market = shadowOf(selection).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + selection.getPackageName()), market.getData());

        selection.findViewById(R.id.rate).performClick();
        // No to liking leads to the mail question. Yes there opens a chooser for a SENDTO mailto
        // with the subject and body encoded.
        assertEquals(selection.getString(R.string.rate_mail), message(answer(Dialog.BUTTON_NEGATIVE)));
        answer(Dialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(selection).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + selection.getString(R.string.mail_email) + "?subject=" + Uri.encode(selection.getString(R.string.mail_subject))
                + "&body=" + Uri.encode(selection.getString(R.string.mail_body)), mail.getData().toString());
    }

    @Test
    public void shareSendsTheTextWithTheMarketLink() {
        SelectionActivity selection = Screens.selection().get();
        selection.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(selection).getNextStartedActivity();
        // The chooser carries the share_via title and a plain-text intent whose text is the share
        // body, a space, the market prefix and the package.
        assertEquals(selection.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(selection.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(selection.getString(R.string.share_body) + " " + selection.getString(R.string.market_url_details_prefix)
                + selection.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLastPagePromotesThePackageInTheButtonsTag() {
        SelectionActivity selection = Screens.selection().get();
        ViewPager pager = selection.findViewById(R.id.pager);
        pager.setCurrentItem(50, false);
        settle();
        // The promotion button is found by the package name in its tag, and its click opens that
        // package's store page.
        View promo = pager.findViewWithTag("com.example.coloring.cars");
        promo.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.coloring.cars"), shadowOf(selection).getNextStartedActivity().getData());
    }

    @Test
    public void theRateReminderWaitsForThreeLaunchesAndThreeDays() throws Exception {
        // AppRate keeps a static singleton that outlives each test, so it is cleared by reflection
        // before launches are counted.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        SelectionActivity selection = null;
        for (int launch = 1; launch <= 3; launch++) {
            selection = Screens.selection().get();
        }
        // Three launches alone show no reminder while the install date is recent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the install date is moved back three days and the count set to 1, one further
        // launch still shows no reminder and the next one shows it.
        selection.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
                .putInt("android_rate_launch_times", 1).commit();
        Screens.selection();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Screens.selection();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
