package com.miverio.photoanimationeffects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;

/**
 * The launcher. Online, it starts loading the interstitial that Save_Activity shows when a video
 * is done; then it opens MainActivity and finishes.
 */
public class SplashScreen extends AppCompatActivity {

    public static InterstitialAd interstitialAd_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.splashbool = true;

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            interstitialAd_entry = new InterstitialAd(getApplicationContext());
            interstitialAd_entry.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry_save));
            interstitialAd_entry.loadAd(new AdRequest.Builder().build());
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** The main screen's conversion; Save_Activity calls it through here. */
    public static int dpToPx(int dp) {
        return MainActivity.dpToPx(dp);
    }
}
