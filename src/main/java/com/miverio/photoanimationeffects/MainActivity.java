/*
 * Runs the home screen. It sizes the buttons from the screen width, plays a snowfall preview video
 * in a GL surface view, and seeds the shared effect list in Utils with four built-in effects. The
 * rest of startup waits in init until write-external-storage access is held. Below Marshmallow
 * that is immediate; otherwise it comes from the runtime request or a recheck after the user
 * returns from app settings. init wires the buttons, starts the network downloads, loads a banner
 * ad and prepares the app folder. A picked photo returns through onActivityResult, goes through
 * startCrop, and then opens HomeActivity.
 */
package com.miverio.photoanimationeffects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miverio.photoanimationeffects.connection.App;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;
import com.miverio.photoanimationeffects.connection.Effect;
import com.miverio.photoanimationeffects.displayvideo.DisplayVideoGLSurfaceView;
import com.miverio.photoanimationeffects.viewfiles.AlbumActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Sampled once in onCreate, so later checks use this snapshot rather than the live connection
     * state.
     */
    boolean hasInternet;
    /**
     * Application context stored in onCreate. dpToPx and getInstalledApps read it, so they need
     * onCreate to have run first.
     */
    public static Context context;
    private Activity activity;
    ImageView createImage, albumImage, effectsImage, moreAppsImage;
    RelativeLayout buttonsCard, buttonsLayout, videoLayout;
    /**
     * Display size in pixels read in onCreate; almost every view size on this screen and in its
     * dialogs is derived from width.
     */
    public int width, height;
    DisplayMetrics displayMetrics;
    View horizontalLine, verticalLine;
    DisplayVideoGLSurfaceView videoView;
    String snowfallVideoPath;
    ConnectionDetector connectionDetector;
    String backPfXmlUrl = "http://publisher.example/backpf.xml";
    String updateAppsXmlUrl = "http://publisher.example/updateapps.xml";
    // 0 while loading the promoted apps list, 1 while loading the update list
    int requestStage = 0;
    int sdkVersion;
    int dialogHeight, dialogWidth;
    /**
     * Set to true just before HomeActivity is opened with a freshly cropped photo.
     */
    public static boolean click = false;
    /**
     * Static so the picked image survives until startCrop runs. The gallery branch overwrites it,
     * and sets it to null when the gallery gives no file path.
     */
    public static File imagefile;
    /**
     * Holds the file returned by startCrop until uCrop reports back; onActivityResult then takes
     * its path.
     */
    File cropFile;
    /**
     * One shared instance started on all four exit-dialog images, so they pulse in step.
     */
    Animation pulseAnimation;
    /**
     * Replaced by an empty list on each online init and filled by the first XML response; the exit
     * dialog uses it only when it holds at least four apps.
     */
    public static ArrayList<App> promotedApps;
    Dialog exitDialog;

    /**
     * Builds the four built-in effects, each with a fit flag, mini and main thumbnail uris, a
     * display name and a zip path under effects/. Only Snow Fall has its fit flag set to "true".
     * pendingNames receives the same four names in alphabetical order.
     */
    private void addEffectsToUtils() {

        // Cleared first, so a recreated screen starts again from the built-in effects.
        Utils.effects.clear();
        Effect fireHead = new Effect();
        fireHead.setFitValue("false");
        fireHead.setMiniThumb(getResourcePath(R.drawable.firehead_0));
        fireHead.setMainThumb(getResourcePath(R.drawable.firehead_photo_main));
        fireHead.setName("Fire Head");
        fireHead.setZip("effects/Fire Head&1.zip");
        Utils.effects.add(fireHead);

        Effect eyes = new Effect();
        eyes.setFitValue("false");
        eyes.setMiniThumb(getResourcePath(R.drawable.eyes_0));
        eyes.setMainThumb(getResourcePath(R.drawable.eyes_photo_main));
        eyes.setName("Eyes");
        eyes.setZip("effects/Eyes&1.zip");
        Utils.effects.add(eyes);

        Effect waterFall = new Effect();
        waterFall.setFitValue("false");
        waterFall.setMiniThumb(getResourcePath(R.drawable.waterfall_1));
        waterFall.setMainThumb(getResourcePath(R.drawable.waterfall_photo_main));
        waterFall.setName("Water Fall");
        waterFall.setZip("effects/Water Fall&1.zip");
        Utils.effects.add(waterFall);

        Effect snowFall = new Effect();
        snowFall.setFitValue("true");
        snowFall.setMiniThumb(getResourcePath(R.drawable.snowfall_photo));
        snowFall.setMainThumb(getResourcePath(R.drawable.snowfall_photo_main));
        snowFall.setName("Snow Fall");
        snowFall.setZip("effects/Snow Fall&0.zip");
        Utils.effects.add(snowFall);


        // Cleared first for the same reason as effects, so the names are never listed twice.
        Utils.pendingNames.clear();
        Utils.pendingNames.add("Eyes");
        Utils.pendingNames.add("Fire Head");
        Utils.pendingNames.add("Snow Fall");
        Utils.pendingNames.add("Water Fall");
    }

    /**
     * Removes the .temp folder at the external storage root. Its direct children are deleted
     * first, because File.delete removes a directory only when it is empty.
     */
    private void deleteFiles() {
        File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp");

        if (temp.exists() && temp.isDirectory()) {
            File[] files = temp.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
            temp.delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        context = getApplicationContext();

        displayMetrics = new DisplayMetrics();

        // Metrics must be read before any of the sizing below, which all depends on width.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;

        height = displayMetrics.heightPixels;

        connectionDetector = new ConnectionDetector(MainActivity.this);
        hasInternet = connectionDetector.isConnectingToInternet();

        addEffectsToUtils();
        snowfallVideoPath = getResourcePath(R.raw.snowfall_compress);

        // Scales the view from 100% to 90% around its centre over 300 ms, then reverses forever,
        // so one full pulse takes 600 ms.
        pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        videoLayout = (RelativeLayout) findViewById(R.id.glsurface_layout);
        // The video area is a square whose side equals the screen width.
        videoLayout.getLayoutParams().height = width;
        videoLayout.getLayoutParams().width = width;
        videoView = new DisplayVideoGLSurfaceView(MainActivity.this);
        videoLayout.addView(videoView);
        // A failed setVideoPath is only printed; the screen carries on without the preview.
        try
        {
            videoView.setVideoPath(snowfallVideoPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        buttonsLayout = (RelativeLayout) findViewById(R.id.buttons_layout);
        // Two thirds of the width, e.g. 1080 - 1080/3 = 720 px on a 1080-wide screen.
        buttonsLayout.getLayoutParams().height = width - (width / 3);

        buttonsCard = (RelativeLayout) findViewById(R.id.buttons_card);
        // Seven eighths of the width, e.g. 1080 - 135 = 945 px.
        buttonsCard.getLayoutParams().width = width - (width / 8);

        createImage = (ImageView) findViewById(R.id.create_image);
        // Each icon is a square one seventh of the width, e.g. 1080/7 = 154 px after integer
        // division.
        createImage.getLayoutParams().width = width / 7;
        createImage.getLayoutParams().height = width / 7;

        albumImage = (ImageView) findViewById(R.id.album_image);
        albumImage.getLayoutParams().width = width / 7;
        albumImage.getLayoutParams().height = width / 7;

        effectsImage = (ImageView) findViewById(R.id.effects_image);
        effectsImage.getLayoutParams().width = width / 7;
        effectsImage.getLayoutParams().height = width / 7;

        moreAppsImage = (ImageView) findViewById(R.id.moreapps_image);
        moreAppsImage.getLayoutParams().width = width / 7;
        moreAppsImage.getLayoutParams().height = width / 7;

        horizontalLine = findViewById(R.id.horizontal_line);
        // Four fifths of the card width, e.g. 945 - 945/5 = 756 px.
        horizontalLine.getLayoutParams().width = (width - (width / 8)) - ((width - (width / 8)) / 5);

        verticalLine = findViewById(R.id.vertical_line);
        // Four fifths of the buttons area height, e.g. 720 - 144 = 576 px.
        verticalLine.getLayoutParams().height = (width - (width / 3)) - ((width - (width / 3)) / 5);

        sdkVersion = android.os.Build.VERSION.SDK_INT;

        // From Marshmallow on, storage access must be granted at run time. Below it the
        // install-time grant applies, so init runs at once.
        if (sdkVersion >= Build.VERSION_CODES.M)
        {
            checkPermission();
        }
        else
        {
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the GL view's rendering; onPause pauses it again.
        videoView.onResume();

        // The flag is set only by the permission dialog's Ok button. It is cleared before the
        // check so that ordinary resumes never rerun init. If access is still denied, the dialog
        // is shown again.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionDialog();
            } else {
                init();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("on pause...", " ");

        videoView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.e("on stop...", " ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("on destroy...", " ");
        videoView.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.e("on start...", " ");
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_STORAGE = 120;

    /**
     * If access is already held, runs init and returns true. Otherwise it asks for access and
     * returns false, and init is deferred to onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            return false;
        } else {
            init();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();

                } else {
                    permissionDialog();
                }
                return;
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Ok opens this package's settings
     * page and marks the return for onResume to recheck; Exit finishes the activity. Lollipop and
     * later get the Material alert theme.
     */
    private void permissionDialog() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder.setCancelable(false);
        builder.setTitle("App requires Storage permissions to work perfectly..!");
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnedFromSettings = true;
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Exit",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();

    }

    private void init() {

        // The installed-app list must exist before the update list arrives, because
        // loadUndownloadedApps filters against it.
        Utils.mobile_AppInstalled = getInstalledApps();
        Log.e("mobileAppInstalled", "" + Utils.mobile_AppInstalled.size());

        for (int x = 0; x < Utils.mobile_AppInstalled.size(); x++) {
            Log.e("names", "" + Utils.mobile_AppInstalled);
        }

        // Listeners are attached only here, so the buttons do nothing until storage access is
        // confirmed.
        moreAppsImage.setOnClickListener(this);
        albumImage.setOnClickListener(this);
        createImage.setOnClickListener(this);
        effectsImage.setOnClickListener(this);

        // Remote effects are requested only when online and Utils.images is still null. A
        // successful result is appended after the four built-in effects, and a failure is ignored.
        if (hasInternet && Utils.images == null) {
            Utils utils = new Utils();
            utils.xmlParsingUsingVolley("http://effects.example/photoanimation/effects.xml");
            utils.setListener(new Utils.CompleteListener() {
                @Override
                public void onSuccess(ArrayList<Effect> list) {

                    Utils.effects.addAll(list);

                }

                @Override
                public void onFailed(String message) {
                }
            });
        }
        // Starts the two-step download chain. The promoted-apps XML comes first, and its response
        // triggers the update-apps request.
        if (hasInternet) {
            promotedApps = new ArrayList<>();
            xmlParsingUsingVolley(backPfXmlUrl);

        }
        if (hasInternet) {
            displayAd();
        }

        deleteFiles();
        // The app folder sits at the external storage root and is named after the app_name string;
        // mkdirs also creates any missing parents.
        Utils.app_path = (Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        if (!(new File(Utils.app_path)).exists()) {
            (new File(Utils.app_path)).mkdirs();
        }
    }

    /**
     * Builds an android.resource uri from the package name and the numeric resource id. It is used
     * for thumbnails and for the preview video.
     */
    public String getResourcePath(int id) {
        return "android.resource://" + getPackageName() + "/" + id;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.create_image:

                // The picker dialog is seven eighths of the width and two thirds of the height,
                // e.g. 945 x 1280 on a 1080 x 1920 screen.
                dialogWidth = width - (width / 8);
                dialogHeight = height - (height / 3);

                CamerGallerytDialog cld = new CamerGallerytDialog(MainActivity.this, dialogWidth, dialogHeight);
                cld.setCanceledOnTouchOutside(false);
                cld.setTitle("Select PIC From");
                cld.show();
                break;

            case R.id.album_image:
                intent = new Intent(this, AlbumActivity.class);
                startActivity(intent);
                break;

            case R.id.effects_image:
                intent = new Intent(this, Effects_Activity.class);
                startActivity(intent);
                break;

            case R.id.moreapps_image:
                // The store search needs a connection, judged from the snapshot taken in onCreate.
                if (!hasInternet) {
                    noInternetDialog();
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("market://search?q=pub:Example+Studio"));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Works in two stages. A camera (1888) or gallery (1) result starts the crop. The later
        // UCrop.REQUEST_CROP result then publishes the crop and moves on; cancelled results are
        // ignored in both stages.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1888 || requestCode == 1) {

                cropFile = startCrop(this, requestCode, intent);
            } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

                Uri uri = UCrop.getOutput(intent);

                // Reads the path from the cropFile field rather than from the returned uri; the
                // two name the same file because it was the crop destination.
                Utils.image_path = cropFile.getAbsolutePath();

                click = true;
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);

                Log.e("uri...", "  " + uri);
            }
        }
    }


    /**
     * Starts uCrop (1:1) on the camera's photo (request 1888, MainActivity.imagefile) or the
     * gallery's (request 1, a content uri, read as its file path where the gallery gives one),
     * writing to cropimage.jpg on external storage, and returns that file. HomeActivity takes a
     * new photo through here too.
     */
    static File startCrop(Activity activity, int requestCode, Intent intent) {
        File cropFile = null;

        // With a null intent the gallery lookup is skipped, and the source must come from
        // imagefile.
        if (intent != null) {

            if (requestCode == 1) {

                Uri contentUri = intent.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver()
                        .query(contentUri, projection, null, null, null);
                cursor.moveToFirst();
                // Reads the DATA column of the first row, which holds the image's file path when
                // the provider supplies one.
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));

                cursor.close();
                imagefile = imagePath == null ? null : new File(imagePath);
            }
        }

        try {
            cropFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/cropimage.jpg");
            // createNewFile leaves an existing file in place, so every crop writes over the same
            // cropimage.jpg.
            cropFile.createNewFile();
            // A null imagefile means no file path was found, so the gallery's content uri is
            // handed to uCrop instead.
            Uri source = imagefile == null ? intent.getData() : Uri.fromFile(imagefile);
            Uri destination = Uri.fromFile(cropFile);

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(Color.parseColor("#9e8dff"));
            options.setStatusBarColor(Color.parseColor("#9e8dff"));
            options.setActiveWidgetColor(Color.parseColor("#9e8dff"));

            UCrop.of(source, destination).withAspectRatio(1, 1).withOptions(options).start(activity);
        } catch (Exception e) {
        }
        return cropFile;
    }

    /**
     * Collects the package names of installed packages that lack the system flag.
     * loadUndownloadedApps compares store ids against this list.
     */
    public ArrayList<String> getInstalledApps() {
        ArrayList<String> res = new ArrayList<String>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (isSystemPackage(p)) {
                continue;
            }
            res.add(p.packageName);
        }
        return res;
    }

    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        // True when the FLAG_SYSTEM bit is set in the application flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void onBackPressed() {
        // When online, closing is left to the exit dialog's Exit button. When offline, the video
        // is stopped and the activity finishes at once.
        if (hasInternet) {
            exit();
        } else {
            videoView.onDestroy();
            finish();
        }
    }

    /**
     * Makes the banner container visible and sets the spacer above it to 5 dp. It then adds an
     * AdView that uses the unit id from resources and starts loading. Any exception is swallowed,
     * so the banner just does not appear.
     */
    private void displayAd() {
        try {
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_lay_viewfilet1);
            bannerLayout.setVisibility(View.VISIBLE);

            RelativeLayout bannerspace = (RelativeLayout) findViewById(R.id.bannerspace_viewfile);
            ViewGroup.LayoutParams bannerParms = bannerspace.getLayoutParams();
            bannerParms.height = dpToPx(5);
            final AdView adview = new AdView(this);
            adview.setAdSize(AdSize.BANNER);
            adview.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout frame = (FrameLayout) findViewById(R.id.banner_viewfile);
            frame.addView(adview);

            AdRequest adRequest = new AdRequest.Builder().build();
            adview.loadAd(adRequest);
            Log.e("adview", adview.getAdUnitId());
        } catch (Exception e) {

        }
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160, rounded. For example, 5 dp at 480 dpi gives
     * 15 px, and at 420 dpi gives 13.125, which rounds to 13.
     */
    public static int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the text of the first child of the first matching descendant, e.g. "Foo" for
     * <name>Foo</name>. A missing tag or an empty element throws, and onResponse's catch then
     * drops the whole response.
     */
    private static String getNode(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    /**
     * Both buttons only dismiss the alert; the dialog itself takes no action.
     */
    public void noInternetDialog() {

        AlertDialog.Builder dlgAlert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dlgAlert = new AlertDialog.Builder(MainActivity.this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dlgAlert = new AlertDialog.Builder(MainActivity.this);
        }
        dlgAlert.setMessage("Sorry No Internet Connection please try again later");

        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        dlgAlert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });


        dlgAlert.create();

        dlgAlert.show();

    }

    boolean returnedFromSettings = false;

    /**
     * Sends a GET through the application's shared request queue. The response is parsed as XML,
     * and each <app> element becomes an App with a name, url and image. Timeout and no-connection
     * errors show a toast; other errors are silent.
     */
    public void xmlParsingUsingVolley(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    NodeList apps = doc.getElementsByTagName("app");
                    ArrayList<App> appList = new ArrayList<App>();
                    for (int i = 0; i < apps.getLength(); i++) {
                        Element e = (Element) apps.item(i);
                        Log.e("tags", "" + e.toString());
                        App app = new App();
                        app.setAppName(getNode("name", e));
                        app.setAppUrl(getNode("url", e));
                        app.setImgUrl(getNode("image", e));
                        appList.add(app);

                    }
                    // Stage 0 appends to promotedApps and chains the update-list request. Stage 1
                    // replaces Utils.update_Apps with the apps not installed. A parse failure
                    // leaves the stage unchanged, so the update list is never requested.
                    switch (requestStage) {
                        case 0:
                            promotedApps.addAll(appList);
                            requestStage++;
                            xmlParsingUsingVolley(updateAppsXmlUrl);
                            break;
                        case 1:
                            Utils.update_Apps.clear();
                            Utils.update_Apps.addAll(loadUndownloadedApps(appList));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, "error_network_timeout", Toast.LENGTH_LONG).show();
                }

            }
        });
        MyApplication.getInstance().addToRequestQueue(request, null);
    }

    /**
     * Keeps only the apps whose store id is not installed. The id is the text after the first "=",
     * so a url ending in ?id=pkg gives pkg. A url with no "=" throws, and the caller's catch drops
     * the list. An empty input returns an empty list.
     */
    public static ArrayList<App> loadUndownloadedApps(ArrayList<App> list) {
        ArrayList<App> newList = new ArrayList<>();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).getAppUrl();

                String split_value[] = url.split("=");

                String appUrl = split_value[1];

                Log.e("info ", "URl==>" + appUrl);

                if (!Utils.mobile_AppInstalled.contains(appUrl)) {
                    newList.add(list.get(i));
                }
            }

        }
        return newList;
    }

    public void exit() {
        // The dialog box is nine tenths of the width and twenty-three twenty-fourths of the
        // height. On a 1080 x 1920 screen that gives 972 x 1840.
        exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_layout1);
        int pdwidth = width - (width / 10);
        int pdheight = height - (height / 24);
        LinearLayout linear = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        linear.getLayoutParams().height = (int) (pdheight / 1.3);

        LinearLayout linear111 = (LinearLayout) exitDialog.findViewById(R.id.linear442);
        linear111.getLayoutParams().width = pdwidth;
        linear111.getLayoutParams().height = (pdheight / 10) + (int) (4.5 * (pdheight / 12));

        LinearLayout linear22 = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        linear22.getLayoutParams().width = pdwidth;
        linear22.getLayoutParams().height = 6 * (pdheight / 12);

        LinearLayout real12 = (LinearLayout) exitDialog.findViewById(R.id.real12);
        real12.getLayoutParams().height = (int) (1.8 * (pdheight / 15));

        LinearLayout real22 = (LinearLayout) exitDialog.findViewById(R.id.real22);
        real22.getLayoutParams().height = (int) (1.8 * (pdheight / 15));
        View view2 = exitDialog.findViewById(R.id.view2);
        view2.getLayoutParams().width = pdwidth;
        view2.getLayoutParams().height = pdheight / 11;


        ImageView firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each promoted image is a third of the dialog width less 20 px, e.g. 972/3 - 20 = 304 px
        // square.
        firstImage.getLayoutParams().width = (pdwidth / 3) - 20;
        firstImage.getLayoutParams().height = (pdwidth / 3) - 20;

        ImageView secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = (pdwidth / 3) - 20;
        secondImage.getLayoutParams().height = (pdwidth / 3) - 20;

        ImageView thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = (pdwidth / 3) - 20;
        thirdImage.getLayoutParams().height = (pdwidth / 3) - 20;

        ImageView fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = (pdwidth / 3) - 20;
        fourthImage.getLayoutParams().height = (pdwidth / 3) - 20;

        final Button exitImage = (Button) exitDialog.findViewById(R.id.exitImage);
        // The buttons are a quarter by a sixth of the dialog width, e.g. 243 x 162 px.
        exitImage.getLayoutParams().width = pdwidth / 4;
        exitImage.getLayoutParams().height = pdwidth / 6;


        Button cancelImage = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancelImage.getLayoutParams().width = pdwidth / 4;
        cancelImage.getLayoutParams().height = pdwidth / 6;


        firstImage.startAnimation(pulseAnimation);
        secondImage.startAnimation(pulseAnimation);
        thirdImage.startAnimation(pulseAnimation);
        fourthImage.startAnimation(pulseAnimation);


        TextView appTextView1 = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView appTextView2 = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView appTextView3 = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView appTextView4 = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Names, images and click handlers are filled only when at least four promoted apps are
        // loaded. Otherwise the layout's defaults remain and the images do nothing when tapped.
        if (promotedApps != null && promotedApps.size() >= 4) {

            appTextView1.setText(promotedApps.get(0).getAppName());
            appTextView2.setText(promotedApps.get(1).getAppName());
            appTextView3.setText(promotedApps.get(2).getAppName());
            appTextView4.setText(promotedApps.get(3).getAppName());
        }


        if (promotedApps != null && promotedApps.size() >= 4) {
            Glide.with(getApplicationContext())
                    .load(promotedApps.get(0).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(firstImage);

            Glide.with(getApplicationContext())
                    .load(promotedApps.get(1).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(secondImage);

            Glide.with(getApplicationContext())
                    .load(promotedApps.get(2).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(thirdImage);

            Glide.with(getApplicationContext())
                    .load(promotedApps.get(3).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(fourthImage);

            // Starts the shared pulse again on each image after Glide has been given its target.
            firstImage.startAnimation(pulseAnimation);
            secondImage.startAnimation(pulseAnimation);
            thirdImage.startAnimation(pulseAnimation);
            fourthImage.startAnimation(pulseAnimation);
        }

        if (hasInternet && (promotedApps != null && promotedApps.size() >= 4)) {
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is checked again at click time, because promotedApps may have been
                    // replaced after the dialog opened.
                    if (promotedApps != null && promotedApps.size() >= 1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotedApps.get(0).getAppUrl())));
                    }
                }

            });
            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (promotedApps != null && promotedApps.size() >= 2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotedApps.get(1).getAppUrl())));
                    }
                }
            });
            thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (promotedApps != null && promotedApps.size() >= 3) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotedApps.get(2).getAppUrl())));
                    }
                }
            });
            fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (promotedApps != null && promotedApps.size() >= 4) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotedApps.get(3).getAppUrl())));
                    }
                }
            });
        }

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                videoView.onDestroy();
                finish();
            }
        });

        // Back and outside touches are ignored, so only Cancel or Exit closes the dialog.
        exitDialog.setCancelable(false);

        exitDialog.show();
    }
}
