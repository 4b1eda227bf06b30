/*
 * Shows a dialog that lets the user take a new photo with a camera app or pick one from the image
 * gallery. All view sizes come from the width and height passed to the constructor. The camera
 * path reserves a file in the app's private Pictures storage and puts it in
 * MainActivity.imagefile. Both paths start a chooser activity with startActivityForResult on the
 * host activity, so the result goes back to that activity rather than to the dialog. Tapping
 * camera, gallery or the drawn close button also dismisses the dialog.
 */
package com.miverio.photoanimationeffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

public class CamerGallerytDialog extends Dialog implements
        android.view.View.OnClickListener {

    ImageView cameraImage, galleryImage;
    Bitmap closeIcon;
    Canvasview closeView;
    /**
     * Pixel sizes from the caller. onCreate sizes every inner view from these, and Canvasview uses
     * dialogWidth as its circle radius.
     */
    int dialogWidth, dialogHeight;
    /**
     * The host activity supplies resources and the package manager, and it receives both
     * startActivityForResult results.
     */
    public Activity context;
    private RelativeLayout image_layout, gallery_layout, camera_layout, image_close;

    public CamerGallerytDialog(Activity activity, int dialogWidth, int dialogHeight) {
        super(activity);
        this.dialogWidth = dialogWidth;
        this.dialogHeight = dialogHeight;
        this.context = activity;
        // Runs before onCreate. The views only exist once the dialog is shown and onCreate
        // inflates the layout.
        init();
    }

    /**
     * Returns the album folder under the app-specific external Pictures directory, or null when
     * external storage is not mounted.
     */
    private File getPrivateAlbumStorageDir(String albumName) {
        // Get the directory for the app's private pictures directory.
        if (isExternalStorageWritable()) {
            File file = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), albumName);
            // mkdirs returns false both when it fails and when the folder already exists. Either
            // way the path is returned.
            if (!file.mkdirs()) {
                Log.e("Created", "Directory not created");
            }
            return file;
        }
        return null;
    }

    private void init() {
    }

    /**
     * Does nothing unless some installed app can handle the capture intent. The dialog is still
     * dismissed by onClick.
     */
    private void openCameraIntent() {
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // This static field is how the host activity later finds the full-size photo written
            // by the camera app.
            MainActivity.imagefile = getPrivateAlbumFileName("temp", "capture.jpg");
            // Create the File where the photo should go
            // Continue only if the File was successfully created
            if (MainActivity.imagefile != null) {
                // Below Android N a plain file URI is passed. From N on, file URIs in intents
                // throw FileUriExposedException, so a FileProvider content URI is used instead.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(MainActivity.imagefile) :
                        FileProvider.getUriForFile(context,
                                "com.miverio.photoanimationeffects.provider", MainActivity.imagefile));
                // The host tells camera results apart from gallery results, which use request code
                // 1, by this request code.
                context.startActivityForResult(intent,
                        1888);
            }
        }
    }

    /**
     * Only builds the path, for example temp/capture.jpg inside the album folder. It does not
     * create the file, and it returns null when storage is unavailable.
     */
    public File getPrivateAlbumFileName(String album_dir_name, String file_name) {
        File file = getPrivateAlbumStorageDir(album_dir_name);

        if (file != null) {
            return new File(file.getPath() + File.separator
                    + file_name);
        } else {
            return null;
        }
    }

    /**
     * A read-only mount counts as not writable, because only MEDIA_MOUNTED passes.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Camera, gallery and close all fall through to dismiss. Any other view id returns early
        // and leaves the dialog open.
        switch (v.getId()) {

            case R.id.camera_image: {
                openCameraIntent();
            }
            break;

            case R.id.gallery_image: {

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                context.startActivityForResult(photoPickerIntent,
                        1);
            }
            break;
            case R.id.close_image: {

            }
            break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.alert_dialog);

        image_layout = (RelativeLayout) findViewById(R.id.camera_galleryLayout);
        image_layout.getLayoutParams().width = dialogWidth;
        image_layout.getLayoutParams().height = dialogHeight;

        camera_layout = (RelativeLayout) findViewById(R.id.camera_layout);
        // For example, dialogWidth 900 gives 300-pixel square tiles here and 180-pixel icons
        // below.
        camera_layout.getLayoutParams().width = dialogWidth / 3;
        camera_layout.getLayoutParams().height = dialogWidth / 3;

        gallery_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        gallery_layout.getLayoutParams().width = dialogWidth / 3;
        gallery_layout.getLayoutParams().height = dialogWidth / 3;

        cameraImage = (ImageView) findViewById(R.id.camera_image);
        cameraImage.getLayoutParams().width = dialogWidth / 5;
        cameraImage.getLayoutParams().height = dialogWidth / 5;

        galleryImage = (ImageView) findViewById(R.id.gallery_image);
        galleryImage.getLayoutParams().width = dialogWidth / 5;
        galleryImage.getLayoutParams().height = dialogWidth / 5;

        closeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_close_white_24dp);

        // The close control is drawn in code, not taken from the layout, and added as a child of
        // the close container.
        closeView = new Canvasview(context, closeIcon);

        image_close = (RelativeLayout) findViewById(R.id.close_image);
        image_close.getLayoutParams().width = dialogWidth / 5;
        image_close.getLayoutParams().height = dialogWidth / 5;
        image_close.addView(closeView);
        image_close.setOnClickListener(this);

        cameraImage.setOnClickListener(this);
        galleryImage.setOnClickListener(this);

    }

    /**
     * Draws the close button: a filled quarter circle in the top-right corner with the close icon
     * over it.
     */
    public class Canvasview extends View {
        Paint paint;
        Bitmap image;

        public Canvasview(Context context, Bitmap bm) {
            super(context);

            image = bm;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#54bde0"));

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The icon is rescaled to a third of the view on every draw. For a 180-pixel view that
            // is 60 by 60.
            Bitmap src = Bitmap.createScaledBitmap(image, getWidth() / 3, getHeight() / 3, true);
            // The centre sits on the top-right corner, so only the lower-left quarter shows. The
            // radius dialogWidth/5 equals the container's side, so the quarter fills most of it.
            canvas.drawCircle(canvas.getWidth(), 0, dialogWidth / 5, paint);
            // Places the icon at 40% of the width and 25% of the height. For a 180-pixel view that
            // is (72, 45).
            canvas.drawBitmap(src, getWidth() / 2.5f, getHeight() / 4f, new Paint());

        }
    }
}
