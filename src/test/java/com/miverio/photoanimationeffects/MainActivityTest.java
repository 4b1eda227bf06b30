/*
 * Covers MainActivity from launch through each button. The tests check the splash hand-off and the
 * fetch of the effect list and promoted apps, the loop that keeps asking for storage permission,
 * and taking a photo from the gallery or camera through uCrop into the editor. They also cover the
 * store link, the back and exit dialog, and the effect-list request itself. Tests pass a result
 * back to the screen with receiveResult on the exact intent the screen started, which keeps the
 * request code it was started with. MediaProvider is registered under the "media" authority so
 * gallery uris resolve to a path the test chooses.
 */
package com.miverio.photoanimationeffects;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.miverio.photoanimationeffects.connection.Effect;
import com.yalantis.ucrop.UCrop;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Waits until the promoted-app list has at least one entry, so dialogs and store links have
     * data before the test acts.
     */
    private static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.update_Apps.size() > 0;
            }
        });
        return main;
    }

    @Test
    public void startFromSplashFetchesEffectsAndPromotedAppsNotInstalled() throws Exception {
        // One promoted package is installed, so the not-installed list must leave that package
        // out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.collage";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app().getPackageManager()).installPackage(installed);

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = nextStarted(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return Utils.effects.size() > 4 && Utils.update_Apps.size() > 0;
            }
        };
        idleUntil(listed);
        assertEquals(13, Utils.effects.size());
        // After a recreate and a second fetch the count is still 13, so fetching again does not
        // append duplicates.
        main.recreate();
        idleUntil(listed);
        assertEquals(13, Utils.effects.size());
        assertEquals("Rain&1", Utils.effects.get(4).getName());
        // Of the 4 promoted apps, 2 are reported as not installed.
        assertEquals(4, MainActivity.promotedApps.size());
        assertEquals(2, Utils.update_Apps.size());
        for (com.miverio.photoanimationeffects.connection.App app : Utils.update_Apps) {
            assertNotEquals("market://details?id=com.example.collage", app.getAppUrl());
        }
        assertTrue(new File(Utils.app_path).isDirectory());
    }

    @Test
    public void deniedStoragePermissionAsksAgainUntilGrantedOrExit() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        nextStarted(main.get()); // the permission request
        // The screen is told the permission was denied, and its dialog's positive button leads to
        // the app's details page in the system settings.
        main.get().onRequestPermissionsResult(120, storage, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(TRUE);
        Intent settings = nextStarted(main.get());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        // Back from the settings still denied: asked again, and Exit ends the screen.
        main.pause().resume();
        // Back from settings with the permission still denied, the dialog shows again and the app
        // folder path stays unset.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertNull(Utils.app_path);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(TRUE);
        assertTrue(main.get().isFinishing());

        // Back from the settings granted: the screen goes on.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        second.get().onRequestPermissionsResult(120, storage, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(TRUE);
        // The permission is granted before the screen resumes, so on resume the app path is set
        // and the Create button gets its listener.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        second.pause().resume();
        assertNotNull(Utils.app_path);
        assertNotNull(shadowOf((android.view.View) second.get().findViewById(R.id.create_image)).getOnClickListener());
    }

    /** The host's media provider: answers a gallery uri with the photo's file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the instance Robolectric creates reads the value the test set. When it is
         * null, query returns a row with a null path, the case where uCrop reads the uri itself.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with only the DATA column for any uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Inserts, deletes and updates are never needed here, so they do nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Checks the intent uCrop was started with: its input path is the picked file, and its output
     * goes to cropimage.jpg. It returns the intent so the caller can send back a crop result for
     * it.
     */
    private static Intent assertCropsToCropImage(Activity activity, String sourcePath) {
        Intent crop = nextStarted(activity);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertEquals(sourcePath, ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        assertTrue(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath().endsWith("/cropimage.jpg"));
        return crop;
    }

    @Test
    public void createPicksFromGalleryOrCameraThenCropsAndOpensTheEditor() throws Exception {
        MainActivity main = startMain().get();
        MediaProvider.path = new File(app().getCacheDir(), "picked.jpg").getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        main.findViewById(R.id.create_image).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CamerGallerytDialog);
        picker.findViewById(R.id.gallery_image).performClick();
        assertFalse(picker.isShowing());
        Intent pick = nextStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertCropsToCropImage(main, MediaProvider.path);
        // A gallery that gives no file path: uCrop reads the picked uri itself.
        MediaProvider.path = null;
        // With no file path, the crop input is the picked uri itself, whose path is
        // /external/images/media/7.
        main.findViewById(R.id.create_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_image).performClick();
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertCropsToCropImage(main, "/external/images/media/7");

        // An activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category is registered,
        // so the camera intent resolves to something. Implicit starts only match filters that have
        // that category.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, filter);
        main.findViewById(R.id.create_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_image).performClick();
        Intent shot = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is handed out through the app's own content provider authority, not as
        // a file path.
        assertEquals("com.miverio.photoanimationeffects.provider", output.getAuthority());
        // A camera result carries no data, so the crop source is the file MainActivity created for
        // the shot.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = assertCropsToCropImage(main, MainActivity.imagefile.getPath());

        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI,
                (Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        // A successful crop result starts the editor with the cropped photo path and the click
        // flag set.
        assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(Utils.image_path.endsWith("/cropimage.jpg"));
        assertTrue(MainActivity.click);
    }

    @Test
    public void moreAppsOpensTheStoreOnlineAndSaysNoInternetOffline() throws Exception {
        MainActivity main = startMain().get();
        main.findViewById(R.id.moreapps_image).performClick();
        // Online, More Apps opens a store search uri; offline it starts nothing and shows an
        // alert.
        assertEquals("market://search?q=pub:Example+Studio", nextStarted(main).getDataString());

        offline();
        MainActivity offlineMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        offlineMain.findViewById(R.id.moreapps_image).performClick();
        assertNull(nextStarted(offlineMain));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backShowsTheExitDialogOnlineAndFinishesOffline() throws Exception {
        MainActivity main = startMain().get();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        String[] names = {"Photo Frames", "Collage Maker", "Video Cutter", "Sticker Studio"};
        int[] texts = {R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText};
        int[] images = {R.id.firstImage, R.id.secondImage, R.id.thirdImage, R.id.fourthImage};
        // Each of the four exit-dialog entries shows its promoted app's name in order, and tapping
        // its image opens that app's store url.
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(texts[i])).getText().toString());
            exit.findViewById(images[i]).performClick();
            assertEquals(MainActivity.promotedApps.get(i).getAppUrl(), nextStarted(main).getDataString());
        }
        // Cancel closes the dialog and keeps the screen; Exit finishes it; offline, back finishes
        // at once without the dialog.
        exit.findViewById(R.id.cancelImage).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());

        offline();
        MainActivity offlineMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        offlineMain.onBackPressed();
        assertTrue(offlineMain.isFinishing());
    }

    @Test
    public void effectListFetchReportsOnlyACompleteList() throws Exception {
        // The server also serves the test resources, which contain the incomplete list file.
        ContentServer.start(ContentServer.DATA, new File("src/test/resources/content"));
        final ArrayList<ArrayList<Effect>> complete = new ArrayList<>();
        final ArrayList<ArrayList<Effect>> incomplete = new ArrayList<>();
        // The incomplete list is requested first, so its callback would normally arrive before the
        // complete one.
        fetch("http://effects.example/test/incomplete-effects.xml", incomplete);
        fetch("http://effects.example/photoanimation/effects.xml", complete);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return complete.size() == 1;
            }
        });
        // After the complete list arrives, the short sleep and main-looper idle give any late
        // callback for the incomplete list time to be delivered before it is checked as empty.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The complete list has 9 effects, and the first one carries its zip's full download
        // address.
        assertEquals(9, complete.get(0).size());
        assertEquals("http://effects-host.example/photoanimation/zips/Rain&1.zip", complete.get(0).get(0).getZip());
        assertTrue(incomplete.isEmpty());
    }

    /**
     * Uses a new Utils per call, with a listener that records successes only. An empty result list
     * therefore means the list was reported as a failure or not at all.
     */
    private static void fetch(String url, final ArrayList<ArrayList<Effect>> results) {
        Utils utils = new Utils();
        utils.setListener(new Utils.CompleteListener() {
            public void onFailed(String message) {
            }

            public void onSuccess(ArrayList<Effect> list) {
                results.add(list);
            }
        });
        utils.xmlParsingUsingVolley(url);
    }
}
