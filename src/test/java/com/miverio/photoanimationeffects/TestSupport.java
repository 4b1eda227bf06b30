package com.miverio.photoanimationeffects;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.miverio.photoanimationeffects.savepreview.SaveVideoRender;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.concurrent.Callable;

/** What every test starts from: the app's static state cleared, the host set up as a device has it. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Online with the content-server stand-in up, storage granted, the main video decodable. */
    public static void reset() throws Exception {
        Utils.effects.clear();
        Utils.checkStatus.clear();
        Utils.update_Apps.clear();
        Utils.images = null;
        Utils.image_path = null;
        Utils.app_path = null;
        Utils.position = 0;
        Utils.selectpos = 0;
        Utils.effects_clicked = false;
        MainActivity.click = false;
        MainActivity.promotedApps = null;
        Effects_Activity.isEdit = false;
        SaveVideoRender.stop_video_recording = false;
        MobileAds.setRewardedVideosPay(false);
        ContentServer.start();
        // Each test has its own external storage; FileProvider keeps the first one's roots.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: the device can decode the main screen's video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse("android.resource://"
                + app().getPackageName() + "/" + R.raw.snowfall_compress)), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** With idleUntil: just run what is queued on the main looper. */
    public static final Callable<Boolean> TRUE = new Callable<Boolean>() {
        public Boolean call() {
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
    };

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, with background work (network, files) going on, until done says so. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A finger's tap on the item at position, scrolled into view first. */
    public static void tap(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
