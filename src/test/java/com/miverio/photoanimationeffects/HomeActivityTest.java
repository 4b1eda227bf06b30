/*
 * Opens the editor on top of a background main screen and checks where the effect's frames come
 * from and how they play over the photo. The frames are extracted from a bundled zip, downloaded
 * from the content server, or missing after a failed download or a broken zip. Tests pass input
 * through Utils statics before opening the editor (image_path, click, position, effects_clicked)
 * and read the outcome from the same place (images, file_path, savepath). They also cover
 * switching effects from the strip, unlocking a locked one, choosing and cropping a photo when
 * none is set, and starting the recorder.
 */
package com.miverio.photoanimationeffects;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.miverio.photoanimationeffects.connection.DownloadFileAsync;
import com.yalantis.ucrop.UCrop;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** A real photo where uCrop leaves it, as after the crop step. */
    public static void cropped() throws Exception {
        // Writes a 200×200 solid-colour JPEG under the name cropimage.jpg, the crop output name
        // MainActivityTest checks for. It then sets image_path and click as the crop result does,
        // so the editor finds a photo ready.
        File photo = new File(Environment.getExternalStorageDirectory(), "cropimage.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Utils.image_path = photo.getPath();
        MainActivity.click = true;
    }

    /** The main screen first (effect list, app folder), then the editor. */
    public static HomeActivity openEditor(boolean waitForList) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        if (waitForList) {
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return Utils.effects.size() > 4;
                }
            });
        }
        // The main screen is paused and stopped first, leaving it in the background as it is when
        // the editor is launched over it.
        main.pause().stop();
        return editor();
    }

    /** The editor over a main screen already there. */
    private static HomeActivity editor() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for either outcome of loading: frames in Utils.images on success, or a toast on
        // failure.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.images != null || ShadowToast.getLatestToast() != null;
            }
        });
        return home;
    }

    @Test
    public void fromTheCropTheFirstBuiltInEffectIsExtractedAndAnimatesOverThePhoto() throws Exception {
        offline();
        cropped();
        // Offline with no position chosen, the editor loads the first built-in effect, Fire
        // Head&1, from its bundled zip.
        HomeActivity home = openEditor(false);
        File folder = new File(Utils.app_path, "Effects/Fire Head&1");
        assertEquals(folder, Utils.file_path);
        assertTrue(new File(folder, "Fire Head&1.zip").isFile());
        assertTrue(new File(folder, "mainthumb.png").isFile());
        // The zip holds six frames, frame_00.png to frame_05.png, listed in order.
        assertEquals(6, Utils.images.length);
        for (int i = 0; i < 6; i++) {
            assertEquals(new File(folder, "frame_0" + i + ".png").getPath(), Utils.images[i]);
        }
        assertNotNull(home.photoImage.getDrawable());
        // A bundled effect is scaled FIT_CENTER, while a downloaded one below is FIT_XY.
        assertEquals(ImageView.ScaleType.FIT_CENTER, home.effectImage.getScaleType());
        int shown = home.shownFrame;
        // One FRAME_DURATION_MS advances shownFrame by one, wrapping at 6. If shown is 2, the
        // frame becomes 3; after five more steps (six in all) it reaches 8 % 6 = 2 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeActivity.FRAME_DURATION_MS));
        assertEquals((shown + 1) % 6, home.shownFrame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * HomeActivity.FRAME_DURATION_MS));
        assertEquals(shown, home.shownFrame);
    }

    @Test
    public void remoteEffectIsDownloadedAndExtractedAndAFailedDownloadIsShown() throws Exception {
        cropped();
        // Position 4 with effects_clicked set selects the first fetched effect, Rain&1, which has
        // to be downloaded before extraction.
        Utils.effects_clicked = true;
        Utils.position = 4;
        HomeActivity home = openEditor(true);
        File folder = new File(Utils.app_path, "Effects/Rain&1");
        assertTrue(new File(folder, "Rain&1.zip").isFile());
        assertEquals(6, Utils.images.length);
        assertEquals(ImageView.ScaleType.FIT_XY, home.effectImage.getScaleType());
        assertFalse(home.downloadDialog.isShowing());
        assertNull(ShadowToast.getLatestToast());

        // With the server stopped, the download for position 5 fails. The editor shows the toast,
        // keeps the photo, shows no effect, and leaves no Stars&2 folder behind.
        ContentServer.stop();
        Utils.images = null;
        Utils.position = 5;
        home = editor();
        assertEquals("This effect could not be loaded", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.images);
        assertNull(home.effectImage.getDrawable());
        assertNotNull(home.photoImage.getDrawable());
        assertFalse(new File(Utils.app_path, "Effects/Stars&2").exists());
    }

    /** The server's part of a connection lost mid-download: half the zip it announces, then a reset. */
    private static void dropHalfway(final ServerSocket server, final byte[] zip) {
        // Handles two connections in turn, each the same way, then closes the listener. A failure
        // inside the thread is rethrown there and does not fail the test directly.
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket socket = server.accept();
                        // Reads the request once, up to 4096 bytes, and ignores its content.
                        socket.getInputStream().read(new byte[4096]);
                        OutputStream out = socket.getOutputStream();
                        // The header announces the full zip length, but only the first half of the
                        // body is sent.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + zip.length + "\r\n\r\n").getBytes());
                        out.write(zip, 0, zip.length / 2);
                        out.flush();
                        // The pause lets the client read the half body before the connection goes
                        // away.
                        Thread.sleep(300);
                        // A linger time of 0 makes close() send a TCP reset instead of a normal
                        // end of stream.
                        socket.setSoLinger(true, 0);
                        socket.close();
                    }
                    server.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    @Test
    public void aDownloadCutOffMidwayReportsNoFile() throws Exception {
        // Port 0 picks a free port on loopback, with a backlog of 2.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        // The download request is routed to this listener through the JVM's http.proxyPort
        // setting.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        dropHalfway(server, Files.readAllBytes(Paths.get(ContentServer.DATA.getPath(), "photoanimation/zips/Rain&1.zip")));
        final ArrayList<File> reported = new ArrayList<File>();
        new DownloadFileAsync(new File(app().getCacheDir(), "Rain&1.zip").getPath(), app(), new DownloadFileAsync.PostDownload() {
            public void downloadDone(File file) {
                reported.add(file);
            }

            public void downloading(Integer progress) {
            }

            public void netPresent(boolean isConnected) {
            }
        }).execute("http://effects-host.example/photoanimation/zips/Rain&1.zip");
        // Waits for the single report from downloadDone. The report is null, meaning a body cut
        // short yields no file, rather than a partial file.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reported.size() == 1;
            }
        });
        assertNull(reported.get(0));
    }

    @Test
    public void aBrokenEffectZipLeavesThePhotoWithoutAnEffectAndSaysSo() throws Exception {
        offline();
        cropped();
        // Only the first third of the bundled zip is written, into the folder the editor extracts
        // from. Extraction fails, and the assertions show the folder is deleted.
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Animation Effects/Effects/Fire Head&1");
        folder.mkdirs();
        byte[] zip = Files.readAllBytes(Paths.get("src/main/assets/effects/Fire Head&1.zip"));
        FileOutputStream out = new FileOutputStream(new File(folder, "Fire Head&1.zip"));
        out.write(zip, 0, zip.length / 3);
        out.close();
        HomeActivity home = openEditor(false);
        assertEquals("This effect could not be loaded", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.images);
        assertNull(home.effectImage.getDrawable());
        assertFalse(folder.exists());
    }

    @Test
    public void stripSwitchesEffectsAndUnlocksALockedOneOnlyWhenTheRewardedVideoPays() throws Exception {
        cropped();
        HomeActivity home = openEditor(true);
        // The strip lists the same 13 effects as the grid.
        assertEquals(13, home.stripAdapter.getItemCount());
        tap(home.effectsStrip, 1);
        // Position 1 is Eyes&1; the wait ends once its frames are in Utils.images.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Utils.images != null && Utils.images[0].contains("/Eyes&1/");
            }
        });
        assertEquals(1, Utils.position);

        // Without a paying video, tapping a locked entry leaves it locked and keeps the previously
        // chosen position 1.
        tap(home.effectsStrip, 4);
        assertTrue(Utils.checkStatus.get(4));
        assertTrue(home.stripItems.get(4).isLocked());
        assertEquals(1, Utils.position);

        // After payment, only entry 4 unlocks and isEdit is set. The unlock is saved under the
        // same "four" preference the grid uses.
        MobileAds.setRewardedVideosPay(true);
        tap(home.effectsStrip, 4);
        assertFalse(Utils.checkStatus.get(4));
        assertFalse(home.stripItems.get(4).isLocked());
        assertTrue(home.stripItems.get(5).isLocked());
        assertTrue(Effects_Activity.isEdit);
        assertFalse(app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getBoolean("four", true));
    }

    @Test
    public void withoutAPhotoItAsksForOneAndTakesItThroughTheCrop() throws Exception {
        offline();
        // With no crop done, the editor opens the camera/gallery picker and shows no photo.
        HomeActivity home = openEditor(false);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CamerGallerytDialog);
        assertNull(home.photoImage.getDrawable());

        // The provider answers the picked content uri with a real file path under the cache
        // directory.
        MainActivityTest.MediaProvider.path = new File(app().getCacheDir(), "picked.jpg").getPath();
        Robolectric.setupContentProvider(MainActivityTest.MediaProvider.class, "media");
        picker.findViewById(R.id.gallery_image).performClick();
        Intent pick = nextStarted(home);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextStarted(home);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // cropped() writes the crop output. click is then cleared, so the assertion below shows
        // the crop result sets it again.
        cropped();
        MainActivity.click = false;
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI,
                (Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        assertTrue(MainActivity.click);
        assertTrue(Utils.image_path.endsWith("/cropimage.jpg"));
        assertNotNull(home.photoImage.getDrawable());
    }

    @Test
    public void saveOpensTheRecorderOnANewFileInTemp() throws Exception {
        offline();
        cropped();
        HomeActivity home = openEditor(false);
        // Saving starts Save_Activity with savepath set to a new .mp4 name in .temp; the directory
        // is still empty because the file is not created yet.
        home.findViewById(R.id.save_button).performClick();
        assertEquals(Save_Activity.class.getName(), nextStarted(home).getComponent().getClassName());
        File temp = new File(Environment.getExternalStorageDirectory(), ".temp");
        assertEquals(temp.getPath(), new File(Utils.savepath).getParent());
        assertTrue(Utils.savepath.endsWith(".mp4"));
        assertTrue(Arrays.asList(temp.list()).isEmpty());
    }
}
