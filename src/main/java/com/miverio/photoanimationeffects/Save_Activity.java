/*
 * Records the animated video on a square GL preview, then files it and hands it to the share
 * screen. onCreate sizes the layout and adds a SaveVideoGLSurfaceView. When online it loads a
 * banner, and when Utils.splashbool is also set it loads a save-screen interstitial. It then
 * schedules pollTask, which starts recording once and polls SaveVideoRender.stop_video_recording.
 * When that flag turns true, the file at Utils.savepath is moved into an app-named folder on
 * external storage, and startIntent_check opens ShareActivity either directly or after an
 * interstitial closes; the cancel button instead stops recording, deletes the file and finishes.
 */
package com.miverio.photoanimationeffects;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;
import com.miverio.photoanimationeffects.savepreview.SaveVideoGLSurfaceView;
import com.miverio.photoanimationeffects.savepreview.SaveVideoRender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Save_Activity extends AppCompatActivity
{

    /**
     * Set in onCreate from the display metrics; being static, they hold the values from the last
     * instance created.
     */
    public static int screenHeight;
    public static int screenWidth;
    Button cancelButton;

    RelativeLayout previewLayout;
    SaveVideoGLSurfaceView videoSurface;
    ProgressBar progressBar;
    InterstitialAd interstitialAd;
    ConnectionDetector connectionDetector;
    /**
     * Read once in onCreate; it decides whether any ad is loaded or shown, both here and in
     * startIntent_check.
     */
    boolean isOnline;
    /**
     * Created during construction on the main thread, so pollTask runs on the UI thread;
     * startIntent and the cancel button set it to null.
     */
    Handler handler = new Handler();

    /**
     * True while no recording is running: before the first pollTask run and after a recording
     * stops. pollTask starts recording only while it is true, and onPause stops the surface only
     * then.
     */
    boolean readyToRecord=true;

    private void schedulePollTask() {

        // Only the first run is delayed by 1000 ms; pollTask then reposts itself with no delay
        // until recording stops.
        handler.postDelayed(pollTask, 1000);

    }
    /**
     * A failure anywhere in this block is swallowed, which leaves the screen without a banner but
     * keeps the activity running.
     */
    private void displayAd() {
        try{

            View adLinearLayout=findViewById(R.id.banner_lay_viewfilet1);
            adLinearLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams bannerSpaceParams = ((RelativeLayout)findViewById(R.id.bannerspace_viewfile)).getLayoutParams();
            // The space view under the banner shrinks to 5 dp once the banner container is
            // visible.
            bannerSpaceParams.height = SplashScreen.dpToPx(5);

            AdView adView = new AdView(Save_Activity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));

            // Add the AdView to the view hierarchy.
            FrameLayout layout = (FrameLayout) findViewById(R.id.banner_viewfile);
            layout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad.
            adView.loadAd(adRequest);
            Log.e("adview", adView.getAdUnitId());
        }catch(Exception e){}

    }
    /**
     * Removing the preview's child views detaches the GL surface before the activity finishes.
     */
    private void finishActivity() {
        progressBar = null;
        previewLayout.removeAllViews();
        finish();
    }
    /**
     * Copies the recording into folder under the same file name, deletes the source, points
     * Utils.savepath at the copy and only then calls startIntent_check. If anything throws, the
     * error is only logged and the share screen is not opened; an exception before the copy
     * finishes leaves Utils.savepath at the source path.
     */
    private void moveFile(String sourcePath, String folder) {

        try {

            String file_name = new File(sourcePath).getName();

            File finalFile = new File(folder + "/" + file_name);

            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(finalFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file; each pass writes only the len bytes just read, so a
            // short final chunk is not padded.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            new File(sourcePath).delete();

            // ShareActivity receives this path through the output_video extra set in startIntent.
            Utils.savepath = finalFile.getAbsolutePath();

            startIntent_check();


        }
        catch (FileNotFoundException e)
        {
            Log.e("tag", e.getMessage());
        } catch (Exception e)
        {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Loads the save-screen interstitial; startIntent_check shows it once loaded, and closing it
     * calls startIntent through the listener set in onCreate.
     */
    private void requestNewInterstitial() {

        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Asks the media scanner to index path so the media store reflects the file's current state;
     * the completion callback does nothing.
     */
    private void scanFile(String path) {



        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {}

                });

    }
    /**
     * Reached from startIntent_check or from an interstitial's onAdClosed. handler and pollTask
     * are set to null before the scan and the ShareActivity launch, and finishActivity then closes
     * this screen.
     */
    private void startIntent() {

        handler = null;
        pollTask = null;
        scanFile(Utils.savepath);
        Intent intent = new Intent(Save_Activity.this, ShareActivity.class);
        intent.putExtra("output_video", Utils.savepath);
        // If a ShareActivity is already in the task, the activities above it are cleared before it
        // receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishActivity();

    }

    /**
     * Opens the share screen once: at once when no interstitial is loaded, else when it closes,
     * through the ad-closed listeners.
     */
    private void startIntent_check() {
        if (isOnline) {
            if (SplashScreen.interstitialAd_entry != null && SplashScreen.interstitialAd_entry.isLoaded()) {

                SplashScreen.interstitialAd_entry.show();
                SplashScreen.interstitialAd_entry.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startIntent();
                    }
                });
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // Closing this ad runs the onAdClosed listener set in onCreate, which clears
                    // Utils.splashbool and calls startIntent.
                    interstitialAd.show();
                } else {
                    startIntent();
                }
            }
        } else {
            startIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        connectionDetector = new ConnectionDetector(this);
        isOnline = connectionDetector.isConnectingToInternet();

        cancelButton = (Button) findViewById(R.id.cancel_button);
        // Both sizes come from the width: on a 1080 px wide screen the button is 360 by 154 px.
        cancelButton.getLayoutParams().width = screenWidth / 3;
        cancelButton.getLayoutParams().height = screenWidth / 7;

        previewLayout = (RelativeLayout) findViewById(R.id.main_preview_layout);
        // Width and height both take screenWidth, so the preview is a square as wide as the
        // screen.
        previewLayout.getLayoutParams().width = screenWidth;
        previewLayout.getLayoutParams().height = screenWidth;

        videoSurface = new SaveVideoGLSurfaceView(Save_Activity.this);

        previewLayout.addView(videoSurface);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is raised before stopVideo and cleared right after, so the next
                // recording starts with it false.
                SaveVideoRender.stop_video_recording = true;
                Log.e("boolean...", "" + SaveVideoRender.stop_video_recording);
                videoSurface.stopVideo();
                SaveVideoRender.stop_video_recording = false;
                // Removing pending pollTask posts ends the polling loop, so the file deleted below
                // is neither moved nor shared.
                handler.removeCallbacks(pollTask);
                readyToRecord = true;
                File file = new File(Utils.savepath);
                file.delete();
                // Scanning the now deleted path lets the media store drop any entry for it.
                scanFile(file.getAbsolutePath());

                handler = null;
                progressBar = null;
                pollTask = null;

                finish();

            }
        });


        if (isOnline) {
            displayAd();
        }


        // Built only while online and Utils.splashbool is true; closing the ad sets the flag to
        // false, so this block is skipped afterwards unless the flag is set again.
        if (Utils.splashbool && isOnline) {


            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry_save));

            requestNewInterstitial();

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    Utils.splashbool = false;
                    startIntent();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }



        schedulePollTask();


    }

    /**
     * Runs on the main thread through handler. The first run resets
     * SaveVideoRender.load_Bitmap_called and the stop flag and starts recording. Each run then
     * either finishes the save or reposts itself with zero delay, checking once per pass of the
     * message loop.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {

            if (readyToRecord) {

                SaveVideoRender.load_Bitmap_called = 0;
                SaveVideoRender.stop_video_recording = false;
                videoSurface.startVideo();
                readyToRecord = false;
            }

            // Once the flag reads true, recording stops, the loop is removed and the file is moved
            // into the app folder on external storage, created if missing; moveFile leads on to
            // the share screen.
            if (SaveVideoRender.stop_video_recording) {
                videoSurface.stopVideo();
                SaveVideoRender.stop_video_recording = false;
                handler.removeCallbacks(this);
                readyToRecord = true;

                File file = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
                if (!file.exists()) {

                    file.mkdirs();
                }

                moveFile(Utils.savepath, file.getAbsolutePath());

            } else {

                // A zero delay queues the next check behind pending messages, so the UI thread
                // keeps handling input between checks.
                handler.postDelayed(this, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("on....", " destroy....");
    }

    @Override
    protected void onPause() {
        super.onPause();
       // readyToRecord is false during a recording, so this stopVideo call is skipped while one
       // runs.
       if(readyToRecord)
    {
        videoSurface.stopVideo();
    }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("on....", " stop....");
    }
}
