/*
 * Tests the main screen's looping background video. The first child of glsurface_layout is a
 * DisplayVideoGLSurfaceView whose media player reads the snowfall raw resource, which reset()
 * registered with ShadowMediaPlayer so it can be played. The player must follow the activity's
 * pause and resume, and must reach END when the screen is left by back press or by the exit
 * dialog.
 */
package com.miverio.photoanimationeffects.displayvideo;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;

import com.miverio.photoanimationeffects.MainActivity;
import com.miverio.photoanimationeffects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DisplayVideoTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Relies on the surface view being the first child of glsurface_layout, and reads its player
     * field directly.
     */
    private static ShadowMediaPlayer player(MainActivity main) {
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.glsurface_layout);
        return shadowOf(((DisplayVideoGLSurfaceView) layout.getChildAt(0)).mediaPlayer);
    }

    @Test
    public void mainScreenVideoLoopsWithItsLifecycleAndIsReleasedOnExit() throws Exception {
        offline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowMediaPlayer video = player(controller.get());
        assertEquals(DataSource.toDataSource(app(), Uri.parse("android.resource://" + app().getPackageName()
                + "/" + R.raw.snowfall_compress)), video.getDataSource());
        assertTrue(((DisplayVideoGLSurfaceView) ((ViewGroup) controller.get()
                .findViewById(R.id.glsurface_layout)).getChildAt(0)).mediaPlayer.isLooping());
        assertEquals(State.STARTED, video.getState());
        controller.pause();
        assertEquals(State.PAUSED, video.getState());
        controller.resume();
        assertEquals(State.STARTED, video.getState());
        // Offline, a back press alone must release the player.
        controller.get().onBackPressed();
        assertEquals(State.END, video.getState());
        // Running the rest of the lifecycle after release must leave the player at END rather than
        // restart it.
        controller.pause().stop().destroy();
        assertEquals(State.END, video.getState());
    }

    @Test
    public void exitFromTheExitDialogReleasesTheVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The back press opens the exit dialog, and its exit image is what releases the player
        // here.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exitImage).performClick();
        assertEquals(State.END, player(main).getState());
    }
}
