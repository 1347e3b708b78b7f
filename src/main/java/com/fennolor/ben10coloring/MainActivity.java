/*
 * Start screen. It animates the play button and makes the policy link text clickable. It loads the
 * "click" and "tweet" sounds into Sound's shared map, which the other screens play by key. It runs
 * the consent step before MobileAds is initialized, and initialization happens only when
 * MyApplication allows ads. goSelection opens the picture browser.
 */
package com.fennolor.ben10coloring;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolor.ben10coloring.util.ConsentAd;
import com.google.android.gms.ads.MobileAds;
import com.braveren.coloringlib.Sound;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageButton playGame = findViewById(R.id.playGame);
        playGame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play));
        initLinks();
        initSound();

        initAds();
    }

    private void initLinks(){
        TextView terms = findViewById(R.id.privacyPolicyLink);
        terms.setLinkTextColor(getResources().getColor(R.color.colorStartLink));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initAds(){
        // Consent runs before ad initialization, so later ad requests can carry the
        // non-personalized flag.
        new ConsentAd().init(this);

        if (((MyApplication) getApplicationContext()).getShowAds()) {
            MobileAds.initialize(this, getString(R.string.ad_app_id));
        }
    }

    private void initSound() {
        Sound.enableSoundPool();
        // These keys are what the ColoringActivity and SelectionActivity handlers look up. A
        // missing key makes Sound.getMap().get return null.
        Sound.getMap().put("click", Sound.loadSound(R.raw.click, this));
        Sound.getMap().put("tweet", Sound.loadSound(R.raw.tweet, this));
    }

    public void goSelection(View v) {
        Sound.playSound(Sound.getMap().get("click"));
        Intent mIntent = new Intent(this, SelectionActivity.class);
        startActivity(mIntent);
    }

    public void onBirdClick(View v){
        Sound.playSound(Sound.getMap().get("tweet"));
    }
}
