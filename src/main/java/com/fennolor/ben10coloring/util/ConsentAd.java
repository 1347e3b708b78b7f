/*
 * Asks for ad consent, stores it, and passes it to the application as a non-personalised-ads flag.
 * init must run first, since it sets the context and preferences that every other method uses. A
 * stored choice is applied at once; with none stored, checkEEA asks the consent service for the
 * publisher's status and shows the consent dialog only for users in the EEA or at an unknown
 * location. The dialog's buttons store 1 or 2 and apply it; outside the EEA nothing is stored, so
 * the check repeats on every init.
 */
package com.fennolor.ben10coloring.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.ben10coloring.MyApplication;
import com.fennolor.ben10coloring.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentAd {

    private Context fContext;

    final private static String PREF_FILE_NAME = "PrefFile";

    final private static int CONSENT_ACCEPTED = 1;
    final private static int CONSENT_DECLINED = 2;

    final private static int CONSENT_NOT_PROVIDED = 0;
    /**
     * Holds the value init reads from preferences; 0 when no choice has been saved.
     */
    private int consentProvided;

    private ConsentInformation consentInformation;
    private SharedPreferences sharedPref;

    private String getPrefKey() {
        // The key is the package name followed by the consent_pref_key string, read and written in
        // PrefFile.
        return fContext.getPackageName() + fContext.getString(R.string.consent_pref_key);
    }

    public void checkEEA() {
        consentInformation = ConsentInformation.getInstance(fContext);
        String[] publisherIds = {fContext.getString(R.string.ad_pub_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d("npa", "is EEA");
                    showDialog();
                } else {
                    Log.d("npa", "is NOT EEA");
                }
            }

            // On failure no dialog is shown and initConsent is not called, so this class sets no
            // NPA value.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });
    }

    public void showDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(fContext);
        // Not cancelable, so back or outside taps do nothing; the close button, shown only after a
        // choice, is the only way to dismiss.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consent_ad);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // set the custom dialog components
        final TextView
                textView = dialog.findViewById(R.id.textView),
                textView2 = dialog.findViewById(R.id.textView2),
                textViewAccepted = dialog.findViewById(R.id.textViewAccepted),
                textViewDeclined = dialog.findViewById(R.id.textViewDeclined);
        final Button
                agreeButton = dialog.findViewById(R.id.agreeButton),
                noAgreeButton = dialog.findViewById(R.id.noAgreeButton),
                closeWindow = dialog.findViewById(R.id.closeWindow);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // apply writes to disk asynchronously; initConsent takes effect at once without
                // waiting for the write.
                editor.putInt(getPrefKey(), CONSENT_ACCEPTED);
                editor.apply();
                initConsent(CONSENT_ACCEPTED);

                // INVISIBLE keeps the buttons' space in the layout, while the texts below use GONE
                // and give theirs up.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);

                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_DECLINED);
                editor.apply();
                initConsent(CONSENT_DECLINED);

                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);

                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // LinkMovementMethod makes links in these texts clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void init(Context fContext) {
        this.fContext = fContext;
        sharedPref = this.fContext.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);

        consentProvided = sharedPref.getInt(
                getPrefKey(),
                CONSENT_NOT_PROVIDED
        );
        // 0 means no stored choice; any other stored value, even one outside 1 and 2, goes
        // straight to initConsent.
        if (consentProvided == CONSENT_NOT_PROVIDED) {
            checkEEA();
        } else {
            initConsent(consentProvided);
        }
    }

    /**
     * Passes true to setNPA only for 2 (declined); 1 and any other value pass false. The
     * application context must be a MyApplication for the cast to succeed.
     */
    public void initConsent(int level) {
        ((MyApplication)fContext.getApplicationContext()).setNPA(level == CONSENT_DECLINED);
    }

}
