/*
 * Lists the available animation effects in a two-column grid, marks some of them as locked, and
 * lets a rewarded video unlock a locked one. Effects come from a remote XML feed when online, or
 * from folders on device storage when offline. Both paths fill the shared static Utils.effects
 * list, which the grid adapter holds directly. Utils.checkStatus is a parallel list of lock flags
 * indexed like Utils.effects. The adapters read it, and addLockFlags, unlockSelected and onResume
 * write it. Tapping an unlocked effect records it in Utils and opens HomeActivity. Tapping a
 * locked one loads a rewarded ad, and the reward persists the unlock in SharedPreferences.
 */
package com.miverio.photoanimationeffects;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;
import com.miverio.photoanimationeffects.connection.Effect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Effects_Activity extends AppCompatActivity {

    SampleAdapter adapter;
    RecyclerView effectsRecycler;
    public int height;

    boolean isConnected;
    ConnectionDetector connectionDetector;
    Toolbar toolbar;
    /**
     * Screen width in pixels. It is passed to SampleAdapter as its item size.
     */
    public int width;
    private RewardedVideoAd mRewardedVideoAd;

    DisplayMetrics metrics;
    /**
     * Set by other screens. onResume reloads the lock flags from preferences once and then clears
     * it.
     */
    public static boolean isEdit;
    /**
     * Indices of Utils.effects that can be locked. It is rebuilt from Utils.positionValues in
     * onCreate.
     */
    static ArrayList<Integer> enabledPositions=new ArrayList<Integer>(Arrays.asList(Utils.positionValues));
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    ProgressDialog progressDialog;

    /**
     * Shows a banner ad under the grid. It is only called when online, and any failure leaves the
     * screen without a banner.
     */
    private void displayAd() {
        try {
            LinearLayout banner_lay = (LinearLayout) findViewById(R.id.banner_lay_viewfilet1);
            banner_lay.setVisibility(View.VISIBLE);

            RelativeLayout adSpace = (RelativeLayout) findViewById(R.id.bannerspace_viewfile);
            // A 5dp spacer separates the banner from the content.
            adSpace.getLayoutParams().height = MainActivity.dpToPx(5);

            AdView mAdView = new AdView(Effects_Activity.this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));

            FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_viewfile);
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            Log.e("adview", mAdView.getAdUnitId());
        } catch (Exception e) {
        }
    }

    /**
     * Appends one flag per effect to Utils.checkStatus, so callers must clear it first to avoid
     * stale entries. The j-th lockable index met in ascending order reads positionNames[j], and a
     * missing preference counts as locked.
     */
    public static void addLockFlags(SharedPreferences preferences)
    {

        int j=0;
        for (int i=0;i<Utils.effects.size();i++)
        {
            if (enabledPositions.contains(i)) {
                // For example, positionValues {2,5} with six effects gives [false, false, pref0,
                // false, false, pref1].
                Utils.checkStatus.add(preferences.getBoolean(Utils.positionNames[j], true));
                j++;
            }
            else
            {
                // Effects outside the lockable set are never locked.
                Utils.checkStatus.add(false);
            }
        }

    }


    /**
     * Stores false under the name of the enabled slot equal to selectpos, so the unlock survives
     * restarts, and unlocks it in Utils.checkStatus. For example, positionValues {2,5} and
     * selectpos 5 set positionNames[1] to false. commit writes synchronously.
     */
    public static void unlockSelected(SharedPreferences.Editor preferencesEditor)
    {
        Log.e("click Position", "" + Utils.selectpos);
        int j = 0;
        for (int i = 0; i < Utils.effects.size(); i++) {
            if (enabledPositions.contains(i)) {
                if (enabledPositions.get(j) == Utils.selectpos)
                    preferencesEditor.putBoolean(Utils.positionNames[j], false);
                j++;
            }
        }
        preferencesEditor.commit();
        Utils.checkStatus.set(Utils.selectpos, false);
    }


    /**
     * Shown when a locked effect is tapped offline, because no rewarded ad can load. Both buttons
     * only close the dialog.
     */
    public void noInternetDialog()
    {
        AlertDialog.Builder builder=null;
        // From Lollipop on, the Material alert theme is applied explicitly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            builder=new AlertDialog.Builder(Effects_Activity.this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {

            builder = new AlertDialog.Builder(Effects_Activity.this);

        }
        builder.setMessage("Sorry no internet connection please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create();
        builder.show();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        connectionDetector = new ConnectionDetector(this);
        // Connectivity is read once here. Later taps and branches use this snapshot, not the live
        // state.
        isConnected = connectionDetector.isConnectingToInternet();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is asynchronous, so clearing the recycler's views right after still acts
                // on the live view.
                Effects_Activity.this.finish();
                effectsRecycler.removeAllViews();

            }
        });
        // Rebuilt on each creation so the lock mapping follows the current Utils.positionValues.
        enabledPositions = new ArrayList<Integer>(Arrays.asList(Utils.positionValues));

        // Lock preferences live in a private file named after the package. addLockFlags reads it
        // and unlockSelected writes it.
        preferences=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        preferencesEditor=preferences.edit();
        effectsRecycler = (RecyclerView) findViewById(R.id.effects_recycler);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        effectsRecycler.setLayoutManager(staggeredGridLayoutManager);

        if(isConnected)
        {
            // A list of four or fewer entries counts as not yet loaded. The fetch is asynchronous:
            // onSuccess appends to the same list the adapter below holds, builds its lock flags
            // and refreshes the grid.
            if ((Utils.effects == null || Utils.effects.size() <= 4) && Utils.effects.size() < 5)
            {
                Utils utils = new Utils();
                utils.xmlParsingUsingVolley("http://effects-host.example/photoanimation/effects.xml");
                utils.setListener(new Utils.CompleteListener() {
                    // On failure the list keeps whatever it held, so the grid shows at most the
                    // entries already present.
                    public void onFailed(String error) {

                        Log.e("on Failed...", "" + error);
                    }

                    public void onSuccess(ArrayList<Effect> effects) {

                        Utils.effects.addAll(effects);
                        // Needed because addLockFlags appends rather than replaces.
                        Utils.checkStatus.clear();
                        addLockFlags(preferences);
                        // adapter is assigned further down in onCreate. The callback relies on
                        // arriving after that.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        else
        {
            // Offline, the effects are rebuilt from subfolders of the app's effect folder on
            // storage.
            if(Utils.effects==null||Utils.effects.size()<=4) {
                Utils.effect_path = Utils.app_path + "/" + getResources().getString(R.string.folder_name);

                File filesDirectory = new File(Utils.effect_path);

                if (filesDirectory.exists() && filesDirectory.isDirectory()) {
                    File effectFolders[] = filesDirectory.listFiles();

                    try {
                        // Any exception, such as a null folder listing, ends the scan and keeps
                        // the effects added so far.
                        for (int i = 0; i < effectFolders.length; i++) {
                            if (effectFolders[i].isDirectory()) {
                                File children[] = effectFolders[i].listFiles();

                                for (int i1 = 0; i1 < children.length; i1++) {
                                    // A folder qualifies as an effect once it holds any subfolder
                                    // or .zip file.
                                    if (children[i1].isDirectory() || children[i1].getName().endsWith(".zip")) {
                                        Log.e("name...", "  " + effectFolders[i].getName().split("&")[0] + "  " + effectFolders[i].getAbsolutePath());
                                        Log.e("name...", "  " + Utils.effects.contains(effectFolders[i].getName().split("&")[0]) + "  " + Utils.effects.toString());
                                        // The part of the folder name before "&" is the display
                                        // name. Folders whose display name is in pendingNames are
                                        // skipped.
                                        if (!Utils.pendingNames.contains(effectFolders[i].getName().split("&")[0])) {
                                            Effect effect = new Effect();
                                            // The full folder name, including any "&" suffix, is
                                            // kept as the effect name. The thumbnails are expected
                                            // inside the folder as mainthumb.png and
                                            // minithumb.png.
                                            effect.setName(effectFolders[i].getName());
                                            effect.setMainThumb(effectFolders[i].getAbsolutePath() + "/mainthumb.png");
                                            effect.setMiniThumb(effectFolders[i].getAbsolutePath() + "/minithumb.png");
                                            Utils.effects.add(effect);
                                            // Stops at the first qualifying child, so each folder
                                            // adds at most one effect.
                                            break;

                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }
        // Lock flags are built only once more than four effects are present. An asynchronous
        // remote load builds them in onSuccess instead.
        if(Utils.effects.size()>4)
        {
            addLockFlags(preferences);
        }
        // The adapter holds Utils.effects itself, not a copy, so entries added later appear after
        // notifyDataSetChanged.
        adapter = new SampleAdapter(Effects_Activity.this, Utils.effects,width);
        effectsRecycler.setAdapter(adapter);
        effectsRecycler.addOnItemTouchListener(new RecyclerTouchListener(
                getApplicationContext(), effectsRecycler,
                new RecyclerTouchListener.RecyclerClick_Listener() {

                    @Override
                    public void onClick(View view, final int position) {
                        // selectpos is kept for onRewarded. mRewardedVideoAd and progressDialog
                        // are assigned later in onCreate, before any tap can arrive. An empty
                        // checkStatus means all unlocked, as the adapters show it.
                        Utils.selectpos = position;
                        // Example: if checkStatus is [false, false, true] and position 2 is
                        // tapped, the ad path runs. Position 0 would open HomeActivity directly.
                        if(Utils.checkStatus.size()>0 && Utils.checkStatus.get(position)) {
                            if (isConnected) {
                                // The non-cancelable spinner blocks further taps until the ad
                                // loads or fails.
                                progressDialog.show();
                                mRewardedVideoAd.loadAd(getResources()
                                        .getString(R.string.rewarded_video_ad_id), new AdRequest.Builder().build());
                            }
                            else {
                                noInternetDialog();
                            }

                        }
                        else {
                            // HomeActivity reads these static fields to know which effect was
                            // chosen.
                            Utils.effects_clicked=true;
                            Utils.position = position;
                            Intent in = new Intent(Effects_Activity.this,HomeActivity.class);
                            startActivity(in);
                            Effects_Activity.this.finish();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        if(isConnected) {
            displayAd();

        }
        // A single rewarded-ad instance is used for the whole activity. Its listener drives the
        // spinner and the unlock.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The spinner is dismissed only after the ad is shown, so the screen stays blocked
                // until then.
                mRewardedVideoAd.show();
                progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {


            }
            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Unlocks the effect stored in Utils.selectpos when the tap happened, then redraws
                // so the lock overlay disappears.
                unlockSelected(preferencesEditor);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load only removes the spinner. The effect stays locked and can be
                // tapped again.
                progressDialog.dismiss();

            }
            @Override
            public void onRewardedVideoCompleted() {

            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad SDK needs its lifecycle forwarded from the activity in onDestroy, onPause and
        // onResume.
        mRewardedVideoAd.destroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRewardedVideoAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isEdit)
        {
            for(int i=0;i<Utils.positionValues.length;i++)
            {
                // positionValues[i] pairs with positionNames[i]. checkStatus must already hold an
                // entry at each of those indices, or set throws.
                Utils.checkStatus.set(Utils.positionValues[i],preferences.getBoolean(Utils.positionNames[i], true));
            }
            adapter.notifyDataSetChanged();
            isEdit=false;
        }
        mRewardedVideoAd.resume(this);
    }



}
