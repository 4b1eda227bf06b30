/*
 * Drives the effect grid the way a user reaches it, by building MainActivity first and clicking
 * its Effects button. The grid activity is then built from the intent that click produced. Each
 * test starts from reset(), so Utils holds the effect list, the lock flags in checkStatus and the
 * tapped position shared between the main screen, the grid and the editor. Cell state is read by
 * creating and binding view holders straight from the adapter, which does not depend on how many
 * rows the RecyclerView has laid out.
 */
package com.miverio.photoanimationeffects;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The grid as the main screen's Effects button opens it, once the list has arrived. */
    private static Effects_Activity openGrid(boolean waitForList) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline callers pass false, because the list stays at the four built-ins there and the
        // wait would never see more than 4.
        if (waitForList) {
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return Utils.effects.size() > 4;
                }
            });
        }
        main.findViewById(R.id.effects_image).performClick();
        // Building from the started intent gives the grid the same extras a real start would.
        return Robolectric.buildActivity(Effects_Activity.class, nextStarted(main)).setup().get();
    }

    /**
     * Uses view type 0 and a fresh holder per call, so any position can be checked, including ones
     * scrolled out of view.
     */
    private static SampleAdapter.MyViewHolder bind(Effects_Activity grid, int position) {
        SampleAdapter.MyViewHolder holder = grid.adapter.onCreateViewHolder(grid.effectsRecycler, 0);
        grid.adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void onlineGridShowsBuiltInsAndRemoteEffectsWithLocksAndOpensTheEditor() throws Exception {
        Effects_Activity grid = openGrid(true);
        // 13 is the 4 built-ins plus the 9 effects in the content server's full list.
        assertEquals(13, grid.adapter.getItemCount());
        for (int i = 0; i < 13; i++) {
            // The lock overlay is visible exactly from position 4 on, so every fetched effect
            // starts locked and no built-in ever is.
            assertEquals(i >= 4 ? View.VISIBLE : View.GONE, bind(grid, i).whitespaceLayout.getVisibility());
        }
        assertEquals("Stars", bind(grid, 5).nameText.getText().toString());
        // Tapping an unlocked built-in stores its position and effects_clicked in Utils, then
        // replaces the grid with the editor.
        tap(grid.effectsRecycler, 2);
        assertEquals(2, Utils.position);
        assertTrue(Utils.effects_clicked);
        assertEquals(HomeActivity.class.getName(), nextStarted(grid).getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void lockedEffectUnlocksOnlyWhenTheRewardedVideoPays() throws Exception {
        Effects_Activity grid = openGrid(true);
        // Before rewarded videos are set to pay, tapping a locked cell shows and then dismisses
        // the progress dialog. It starts nothing and leaves checkStatus for position 4 true.
        tap(grid.effectsRecycler, 4);
        assertSame(grid.progressDialog, ShadowDialog.getLatestDialog());
        assertFalse(grid.progressDialog.isShowing());
        assertNull(nextStarted(grid));
        assertTrue(Utils.checkStatus.get(4));

        // Once the video pays, only the tapped cell unlocks while position 5 stays locked. The
        // unlock is also saved under the preference key "four".
        MobileAds.setRewardedVideosPay(true);
        tap(grid.effectsRecycler, 4);
        assertFalse(grid.progressDialog.isShowing());
        assertFalse(Utils.checkStatus.get(4));
        assertEquals(View.GONE, bind(grid, 4).whitespaceLayout.getVisibility());
        assertEquals(View.VISIBLE, bind(grid, 5).whitespaceLayout.getVisibility());
        assertFalse(app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getBoolean("four", true));

        // A grid built with no intent still shows position 4 unlocked, which shows the unlock is
        // read back from the saved preference.
        Effects_Activity next = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        assertEquals(View.GONE, bind(next, 4).whitespaceLayout.getVisibility());
    }

    /**
     * The 1200dp height gives the recycler room to lay out more than four child rows, which the
     * wait below counts.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void effectsArrivingAfterTheGridOpensAreShownWithTheirLocks() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // MainActivity starts offline, and the saved network is put back only after it is up. The
        // remote effects therefore arrive only after the grid is showing, and the wait ends when
        // their rows appear.
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(manager).setActiveNetworkInfo(network);
        main.findViewById(R.id.effects_image).performClick();
        final Effects_Activity grid = Robolectric.buildActivity(Effects_Activity.class, nextStarted(main)).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.effectsRecycler.getChildCount() > 4;
            }
        });
        tap(grid.effectsRecycler, 4);
        assertTrue(Utils.checkStatus.get(4));
        assertNull(nextStarted(grid));
    }

    @Test
    public void lockedEffectOfflineSaysNoInternet() throws Exception {
        // The list is fetched online first; the grid is then built offline, so locked cells are
        // present but a rewarded video cannot be loaded.
        openGrid(true);
        offline();
        Effects_Activity grid = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        tap(grid.effectsRecycler, 6);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted(grid));
    }

    /**
     * Creates the files an extracted effect folder holds: both thumbnails, one frame and the zip,
     * all empty.
     */
    private static void extractedEffect(File effects, String name) throws Exception {
        File folder = new File(effects, name);
        folder.mkdirs();
        for (String file : new String[]{"mainthumb.png", "minithumb.png", "frame_00.png", name + ".zip"}) {
            new FileOutputStream(new File(folder, file)).close();
        }
    }

    @Test
    public void offlineGridListsExtractedEffectFoldersAfterTheBuiltIns() throws Exception {
        offline();
        Effects_Activity grid = openGrid(false);
        assertEquals(4, grid.adapter.getItemCount());
        tap(grid.effectsRecycler, 1);
        assertEquals(HomeActivity.class.getName(), nextStarted(grid).getComponent().getClassName());

        // Of the three folders added, only one new entry is listed (5 = 4 built-ins + 1). It shows
        // as "Rain" without the "&1" suffix, and its thumbnails point into its own folder.
        File effects = new File(Utils.app_path, "Effects");
        extractedEffect(effects, "Rain&1");
        extractedEffect(effects, "Fire Head&1");
        new File(effects, "Empty&2").mkdirs();
        grid = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        assertEquals(5, grid.adapter.getItemCount());
        assertEquals("Rain", bind(grid, 4).nameText.getText().toString());
        assertEquals(new File(effects, "Rain&1/mainthumb.png").getPath(), Utils.effects.get(4).getMainThumb());
        assertEquals(new File(effects, "Rain&1/minithumb.png").getPath(), Utils.effects.get(4).getMiniThumb());
    }
}
