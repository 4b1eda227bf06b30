/*
 * Shows the cropped photo with an effect's frame images cycling over it, a horizontal strip of
 * every effect, and a Save button. Tapping an unlocked effect calls selectEffect. That method
 * either reuses the frames already in the effect's folder or first gets its zip from a kept copy,
 * a download or the assets, and unpacks it in the background. The asynchronous callbacks show the
 * frames only while Utils.position still names their effect. A locked effect, when online, loads a
 * rewarded video whose reward unlocks it and refreshes the strip. State is shared through Utils
 * statics (image_path, position, images, savepath), which SaveVideoRender reads when saving.
 */
package com.miverio.photoanimationeffects;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;
import com.miverio.photoanimationeffects.connection.Decompress;
import com.miverio.photoanimationeffects.connection.DownloadFileAsync;
import com.miverio.photoanimationeffects.connection.Effect;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The editor: the cropped photo with the chosen effect's frames animating over it, a strip of
 * every effect to switch to, and Save, which records the result in Save_Activity. An effect's
 * frames are extracted from its zip (the app's assets, or downloaded) into
 * Utils.app_path/folder_name/Name&N/, where the zip is kept.
 */
public class HomeActivity extends AppCompatActivity {

    /** How long each effect frame shows, here and in the saved video. */
    public static final int FRAME_DURATION_MS = 100;

    Toolbar toolbar;
    ImageView photoImage, effectImage;
    RecyclerView effectsStrip;
    RecyclerAdapter stripAdapter;
    ArrayList<SampleData> stripItems = new ArrayList<SampleData>();
    /**
     * Screen size in pixels, read once in onCreate; the preview is a width-by-width square.
     */
    public int width, height;
    /**
     * Sampled once in onCreate and not refreshed, so it decides whether a locked tap tries the ad.
     */
    boolean isConnected;
    SharedPreferences preferences;
    private RewardedVideoAd mRewardedVideoAd;
    ProgressDialog progressDialog;
    ProgressDialog downloadDialog;
    Handler handler = new Handler();
    /**
     * Decoded frames of the current effect, or null when none is shown; frameTask indexes into it.
     */
    Bitmap[] frames;
    /**
     * Index in frames of the image on screen, so the loop continues from it.
     */
    int shownFrame;

    /** Shows the next frame of the effect, and comes back after FRAME_DURATION_MS. */
    Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Wraps with the modulo: with 10 frames, frame 9 is followed by frame 0.
            showFrame((shownFrame + 1) % frames.length);
            // Reposting itself keeps the loop going until stopAnimation removes the pending
            // callback.
            handler.postDelayed(this, FRAME_DURATION_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        isConnected = new ConnectionDetector(this).isConnectingToInternet();
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        // The preview is made a square as wide as the screen.
        previewLayout.getLayoutParams().width = width;
        previewLayout.getLayoutParams().height = width;
        photoImage = (ImageView) findViewById(R.id.photo_image);
        effectImage = (ImageView) findViewById(R.id.effect_image);

        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        setUpRewardedVideo();

        // The lock flags follow Utils.effects; they are built as the grid builds them.
        if (Utils.effects.size() > 4 && Utils.checkStatus.size() < Utils.effects.size()) {
            Utils.checkStatus.clear();
            Effects_Activity.addLockFlags(preferences);
        }
        effectsStrip = (RecyclerView) findViewById(R.id.effects_strip);
        effectsStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stripAdapter = new RecyclerAdapter(this, stripItems, width, false);
        effectsStrip.setAdapter(stripAdapter);
        fillStrip();
        effectsStrip.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                effectsStrip, new RecyclerTouchListener.RecyclerClick_Listener() {
            @Override
            public void onClick(View view, int position) {
                onEffectTapped(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // MainActivity.click is true once a cropped photo exists (set after cropping); otherwise
        // the camera/gallery dialog opens first.
        if (MainActivity.click) {
            showPhoto();
        } else {
            askForPhoto();
        }
        // Reopens the last chosen effect when Utils.effects_clicked is set and its index is still
        // in range, else the first.
        selectEffect(Utils.effects_clicked && Utils.position < Utils.effects.size() ? Utils.position : 0);
    }

    private void setUpRewardedVideo() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // A load is only started from a tap on a locked effect, so the ad is shown as soon
                // as it arrives and the spinner is removed.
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

            // Unlocked as the grid unlocks, and the grid reloads its locks when it resumes.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // onEffectTapped stored the tapped index in Utils.selectpos before the load, which
                // is how the tapped effect is known here.
                Effects_Activity.unlockSelected(preferences.edit());
                Effects_Activity.isEdit = true;
                // Rebuilds the strip so the unlocked item's lock state is redrawn.
                fillStrip();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Only the spinner is removed; the effect stays locked and no message is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    private boolean isLocked(int position) {
        // Indexes past the end of Utils.checkStatus count as unlocked: with 3 flags, position 5
        // gives false.
        return Utils.checkStatus.size() > position && Utils.checkStatus.get(position);
    }

    private void fillStrip() {
        // Rebuilds the list from Utils.effects, pairing each effect with its lock state, then
        // redraws the adapter.
        stripItems.clear();
        for (int i = 0; i < Utils.effects.size(); i++) {
            stripItems.add(new SampleData(Utils.effects.get(i), isLocked(i)));
        }
        stripAdapter.notifyDataSetChanged();
    }

    private void onEffectTapped(int position) {
        // Recorded before branching so the reward callback can unlock this position.
        Utils.selectpos = position;
        if (!isLocked(position)) {
            selectEffect(position);
        } else if (isConnected) {
            // The spinner stays up until the ad listener reports loaded or failed.
            progressDialog.show();
            mRewardedVideoAd.loadAd(getResources().getString(R.string.rewarded_video_ad_id),
                    new AdRequest.Builder().build());
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Sorry no internet connection please try again later")
                    .setPositiveButton("Ok", null)
                    .show();
        }
    }

    private void showPhoto() {
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // view empty.
        photoImage.setImageBitmap(BitmapFactory.decodeFile(Utils.image_path));
    }

    private void askForPhoto() {
        // The dialog takes seven eighths of the width and two thirds of the height: on 1080×1920
        // it is 945×1280.
        CamerGallerytDialog dialog = new CamerGallerytDialog(this, width - (width / 8), height - (height / 3));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // These two request codes go to MainActivity.startCrop; the crop comes back under
        // UCrop.REQUEST_CROP.
        if (requestCode == 1888 || requestCode == 1) {
            MainActivity.startCrop(this, requestCode, intent);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped file becomes the photo shown here and used when saving.
            Utils.image_path = UCrop.getOutput(intent).getPath();
            MainActivity.click = true;
            showPhoto();
        }
    }

    /**
     * Makes the effect at index the current one (Utils.position) and shows its frames, extracting
     * its zip first when its folder has none: from the folder itself, the assets, or a download.
     */
    void selectEffect(final int index) {
        // Set first, so download or unzip callbacks started for an earlier index see the mismatch
        // and drop their result.
        Utils.position = index;
        // The old loop must stop before frames is replaced.
        stopAnimation();
        Effect effect = Utils.effects.get(index);
        // Only the exact string "true" stretches the effect over the preview; anything else, null
        // included, keeps its proportions, as SaveVideoRender.place does.
        effectImage.setScaleType("true".equals(effect.getFitValue())
                ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);

        String zip = effect.getZip();
        // The zip's last path segment without ".zip" names the folder, so "effects/Hearts.zip"
        // gives "Hearts"; with no zip the effect's name is used.
        String folderName = zip == null ? effect.getName()
                : zip.substring(zip.lastIndexOf('/') + 1).replace(".zip", "");
        final File folder = new File(Utils.app_path + "/" + getResources().getString(R.string.folder_name)
                + "/" + folderName);
        // Frames already extracted are shown directly, with no copy, download or unzip.
        if (frameFiles(folder).length > 0) {
            showFrames(folder);
            return;
        }
        // Created first, because the zip is written inside it.
        folder.mkdirs();
        File zipFile = new File(folder, folderName + ".zip");
        // The sources are tried in order: a zip already kept in the folder, then an http address,
        // then an asset path.
        if (zipFile.exists()) {
            extract(zipFile, folder, index);
        } else if (zip != null && zip.startsWith("http")) {
            download(zip, zipFile, folder, index);
        } else if (zip != null && copyAsset(zip, zipFile)) {
            extract(zipFile, folder, index);
        } else {
            // With no source the folder is removed and the user is told.
            effectFailed(folder);
        }
    }

    /**
     * Copies the asset to target in 1 KB chunks; on IOException it deletes the partial target and
     * returns false, so selectEffect reports the failure.
     */
    private boolean copyAsset(String assetPath, File target) {
        try {
            InputStream in = getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            Log.e("HomeActivity", "no asset " + assetPath, e);
            target.delete();
            return false;
        }
    }

    private void download(String url, File zipFile, final File folder, final int index) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading effect..");
        // Horizontal bar from 0 to 100, moved by the downloading callback.
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        new DownloadFileAsync(zipFile.getAbsolutePath(), this, new DownloadFileAsync.PostDownload() {
            @Override
            public void downloadDone(File file) {
                downloadDialog.dismiss();
                // A null or empty file counts as failure. Failure is reported only if this effect
                // is still current, while success always unzips, because extract makes that check
                // itself.
                if (file != null && file.length() > 0) {
                    extract(file, folder, index);
                } else if (Utils.position == index) {
                    effectFailed(folder);
                }
            }

            @Override
            public void downloading(Integer progress) {
                downloadDialog.setProgress(progress);
            }

            @Override
            public void netPresent(boolean isConnected) {
            }
        }).execute(url);
    }

    private void extract(File zipFile, final File folder, final int index) {
        // Decompress unpacks into the folder path; a null result in zipDone means the unzip
        // failed.
        new Decompress(this, zipFile, new Decompress.PostZip() {
            @Override
            public void zipDone(File extractedFile) {
                // A later tap may have chosen another effect meanwhile.
                if (Utils.position == index) {
                    if (extractedFile == null) {
                        effectFailed(folder);
                    } else {
                        showFrames(folder);
                    }
                }
            }
        }).execute(folder.getAbsolutePath());
    }

    /** The effect's frame images in name order: every file but its two thumbs and its zip. */
    static File[] frameFiles(File folder) {
        ArrayList<File> files = new ArrayList<File>();
        File[] children = folder.listFiles();
        // listFiles gives null when the folder does not exist, which yields an empty array.
        if (children != null) {
            for (File child : children) {
                String name = child.getName();
                if (child.isFile() && !name.equals("mainthumb.png") && !name.equals("minithumb.png")
                        && !name.endsWith(".zip")) {
                    files.add(child);
                }
            }
        }
        File[] sorted = files.toArray(new File[0]);
        // Files are compared by pathname character by character, so within one folder "f02.png"
        // precedes "f10.png" but "10.png" precedes "2.png".
        Arrays.sort(sorted);
        return sorted;
    }

    private void showFrames(File folder) {
        File[] files = frameFiles(folder);
        // A folder holding only thumbnails or the zip has no frames, which is treated as a
        // failure.
        if (files.length == 0) {
            effectFailed(folder);
            return;
        }
        // Utils.images is the list SaveVideoRender.record decodes for the saved video.
        Utils.file_path = folder;
        Utils.images = new String[files.length];
        frames = new Bitmap[files.length];
        for (int i = 0; i < files.length; i++) {
            Utils.images[i] = files[i].getAbsolutePath();
            // Every frame is decoded up front; the loop then only swaps bitmaps.
            frames[i] = BitmapFactory.decodeFile(Utils.images[i]);
        }
        // The first frame shows at once, and the next follows after one frame duration.
        showFrame(0);
        handler.postDelayed(frameTask, FRAME_DURATION_MS);
    }

    /** Leaves the photo without an effect, drops what was fetched, and says so. */
    private void effectFailed(File folder) {
        // Deletes the files directly inside the folder so that folder.delete, which needs an empty
        // directory, can succeed.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        }
        folder.delete();
        // With no images, a save records the photo alone.
        Utils.images = null;
        // A null frames keeps onResume from restarting the loop.
        frames = null;
        effectImage.setImageDrawable(null);
        Toast.makeText(this, "This effect could not be loaded", Toast.LENGTH_LONG).show();
    }

    private void showFrame(int index) {
        shownFrame = index;
        effectImage.setImageBitmap(frames[index]);
    }

    private void stopAnimation() {
        handler.removeCallbacks(frameTask);
    }

    /** Records into a new file under external storage's .temp, which MainActivity empties. */
    private void save() {
        // Saving needs a photo, so the picker opens instead.
        if (!MainActivity.click) {
            askForPhoto();
            return;
        }
        File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp");
        temp.mkdirs();
        // The timestamp gives each save its own file; Save_Activity takes the path from
        // Utils.savepath.
        Utils.savepath = new File(temp, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        startActivity(new Intent(this, Save_Activity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending run first keeps a single loop alive; two would advance twice per
        // interval.
        if (frames != null) {
            stopAnimation();
            handler.postDelayed(frameTask, FRAME_DURATION_MS);
        }
        mRewardedVideoAd.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while hidden; onResume restarts it if frames are loaded.
        stopAnimation();
        mRewardedVideoAd.pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        mRewardedVideoAd.destroy(this);
    }
}
