/*
 * Tests the save-and-share flow under Robolectric. From the editor, a save starts Save_Activity.
 * Its recorder is stepped task by task on the main looper until it begins, then polled until
 * SaveVideoRender.stop_video_recording turns true. The finished file must be an H.264 MP4 in the
 * app's external folder, and it is handed to ShareActivity. A cancel test checks that the partial
 * file is deleted and that a second save from the same editor still records a whole clip. The last
 * test builds ShareActivity directly with registered share targets and promoted apps, then checks
 * its grid, its video playback and its app list.
 */
package com.miverio.photoanimationeffects;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.VideoView;

import com.miverio.photoanimationeffects.connection.App;
import com.miverio.photoanimationeffects.savepreview.SaveVideoRender;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Save from the editor: the recorder runs, then hands the moved video to ShareActivity. */
    private static ActivityController<Save_Activity> save(HomeActivity home) {
        home.findViewById(R.id.save_button).performClick();
        // The intent HomeActivity started carries the save. setup() takes Save_Activity through
        // create, start and resume, so its delayed recorder start is queued on the main looper.
        return Robolectric.buildActivity(Save_Activity.class, nextStarted(home)).setup();
    }

    /** One second in, the recorder starts; its poll reposts itself at once, so run the looper task by task. */
    private static void startRecording(Save_Activity saver) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each pass moves the fake clock to the next queued task's time and runs only that task.
        // Math.max keeps the clock from going backwards when a task is already due. For example,
        // with the start queued at 1000 ms and the clock at 0, the clock jumps 1000 ms. A poll
        // that reposts itself at once is then due now and adds 0.
        while (saver.readyToRecord) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0,
                    looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis())));
            looper.runOneTask();
        }
    }

    private static void assertWholeClip(Save_Activity saver, String tempPath) throws Exception {
        startRecording(saver);
        // The recording ends off the main thread, so this waits in 20 ms sleeps for the renderer's
        // static flag.
        while (!SaveVideoRender.stop_video_recording) {
            Thread.sleep(20);
        }
        // Runs whatever the finished recorder posted back to the main thread, such as the start of
        // ShareActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = nextStarted(saver);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Exactly one activity may follow a save, so a second launch fails here.
        assertNull(nextStarted(saver));
        File video = new File(share.getStringExtra("output_video"));
        // The video must end up under external storage in "Photo Animation Effects", keep the
        // temporary file's name, and leave no file at the temporary path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Animation Effects"), video.getParentFile());
        assertEquals(new File(tempPath).getName(), video.getName());
        assertFalse(new File(tempPath).exists());
        // The counter is checked as an exact value, so any change in how often the renderer loads
        // bitmaps fails this test.
        assertEquals(6, SaveVideoRender.load_Bitmap_called);

        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta();
        assertEquals(Codec.H264, meta.getCodec());
        assertEquals(SaveVideoRender.VIDEO_SIZE, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(SaveVideoRender.VIDEO_SIZE, meta.getVideoCodecMeta().getSize().getHeight());
        // The frame count must equal CLIP_SECONDS times FRAME_RATE, so a clip cut short or padded
        // with extra frames fails.
        assertEquals(SaveVideoRender.CLIP_SECONDS * SaveVideoRender.FRAME_RATE, meta.getTotalFrames());
    }

    @Test
    public void saveRecordsAWholeH264ClipAndOpensShareOnTheMovedFile() throws Exception {
        offline();
        HomeActivityTest.cropped();
        HomeActivity home = HomeActivityTest.openEditor(false);
        Save_Activity saver = save(home).get();
        // Utils.savepath is read only after save() has run, so it names this save's temporary
        // file.
        assertWholeClip(saver, Utils.savepath);
        assertTrue(saver.isFinishing());
    }

    @Test
    public void cancelDeletesThePartialFileAndALaterSaveStillRecordsAWholeClip() throws Exception {
        offline();
        HomeActivityTest.cropped();
        HomeActivity home = HomeActivityTest.openEditor(false);
        Save_Activity saver = save(home).get();
        // The path is kept before cancelling because the later save reads Utils.savepath afresh
        // for its own file.
        String partial = Utils.savepath;
        // Recording has to have started so that a partial file exists for the cancel to delete.
        startRecording(saver);
        saver.findViewById(R.id.cancel_button).performClick();
        assertTrue(saver.isFinishing());
        assertFalse(new File(partial).exists());
        // After the queued work runs, the cancelled save must not have opened ShareActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(saver));

        Save_Activity again = save(home).get();
        assertWholeClip(again, Utils.savepath);
    }

    private static void shareTarget(String packageName, String label) throws Exception {
        PackageManager manager = app().getPackageManager();
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(manager).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(manager).addIntentFilterForActivity(component, filter);
    }

    /**
     * Builds a promoted app whose store link and icon URL are both derived from id. Adding it to
     * Utils.update_Apps is what lets ShareActivity list it.
     */
    private static App promoted(String name, String id) {
        App app = new App();
        app.setAppName(name);
        app.setAppUrl("market://details?id=" + id);
        app.setImgUrl("http://publisher.example/icons/" + id + ".png");
        return app;
    }

    @Test
    public void shareOffersPreferredAppsAndMorePlaysTheVideoAndPromotesApps() throws Exception {
        // Five targets are registered, but the grid must show only WhatsApp, Facebook and Gmail,
        // in that order whatever the registration order, then a More entry.
        shareTarget("com.example.notes", "Notes");
        shareTarget("com.example.mail", "Gmail");
        shareTarget("com.example.chat", "WhatsApp");
        shareTarget("com.example.tweets", "Twitter");
        shareTarget("com.example.social", "Facebook");
        Utils.update_Apps.add(promoted("Photo Frames", "com.example.photoframes"));
        Utils.update_Apps.add(promoted("Video Cutter", "com.example.videocutter"));
        String path = new File(Environment.getExternalStorageDirectory(), "Photo Animation Effects/a.mp4").getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("output_video", path)).setup().get();

        GridView grid = (GridView) share.findViewById(R.id.share_grid);
        String[] labels = {"WhatsApp", "Facebook", "Gmail", "More"};
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((ShareApps) grid.getAdapter().getItem(i)).getAppName());
        }
        grid.performItemClick(null, 0, 0);
        // The started intent wraps the actual send in EXTRA_INTENT, and that inner send is pinned
        // to the chat app's package.
        Intent chat = nextStarted(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("com.example.chat", chat.getPackage());
        Uri stream = chat.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file path becomes a content URI of the app's FileProvider under its "external" root,
        // with spaces percent-encoded. This depends on reset() clearing the provider's cached
        // roots.
        assertEquals("content://com.miverio.photoanimationeffects.provider/external/Photo%20Animation%20Effects/a.mp4",
                stream.toString());
        // "More" opens a chooser whose inner send names no package, so every capable app is
        // offered.
        grid.performItemClick(null, 3, 3);
        Intent more = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertNull(((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        VideoView video = (VideoView) share.findViewById(R.id.video_view);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The shadow player never prepares by itself, so the listener is called by hand. It gets
        // null, so it must not use its argument.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling past the double-tap timeout lets a tap that waits to rule out a second tap be
        // handled. That one tap must pause the video and show the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, share.findViewById(R.id.icon_video_play).getVisibility());

        assertEquals(View.VISIBLE, share.appRecycler.getVisibility());
        assertEquals(2, share.appRecycler.getAdapter().getItemCount());
        // Position 1 is the second promoted app, so its store link is the one opened.
        tap(share.appRecycler, 1);
        assertEquals("market://details?id=com.example.videocutter", nextStarted(share).getDataString());
    }
}
