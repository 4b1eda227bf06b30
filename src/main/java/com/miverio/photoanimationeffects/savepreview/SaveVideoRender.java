package com.miverio.photoanimationeffects.savepreview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.miverio.photoanimationeffects.HomeActivity;
import com.miverio.photoanimationeffects.Utils;
import com.miverio.photoanimationeffects.displayvideo.GLTextureQuad;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Records the photo with the effect's frames over it into an H.264 mp4, and draws the frame last
 * recorded in its view.
 */
public class SaveVideoRender implements GLSurfaceView.Renderer {

    /** Length of a saved clip. */
    public static final int CLIP_SECONDS = 3;
    /** One effect frame per editor step, as HomeActivity shows them. */
    public static final int FRAME_RATE = 1000 / HomeActivity.FRAME_DURATION_MS;
    /** Side of the square video, in pixels. */
    public static final int VIDEO_SIZE = 480;

    /** How many effect frame images the recording loaded. */
    public static volatile int load_Bitmap_called;
    /** Set when a recording is written; raised by the caller before that, it cancels it. */
    public static volatile boolean stop_video_recording;

    private final float[] texMatrix = new float[16];
    private GLTextureQuad quad;
    private Bitmap preview;
    private boolean previewChanged;

    /**
     * Writes CLIP_SECONDS * FRAME_RATE frames to path, each the photo (Utils.image_path) with the
     * next effect frame (Utils.images, repeated) placed over it as the editor places it. Returns
     * early, leaving the flag alone, when stop_video_recording is raised before the end.
     */
    void record(String path) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap photo = BitmapFactory.decodeFile(Utils.image_path);
        ArrayList<Bitmap> overlays = new ArrayList<Bitmap>();
        if (Utils.images != null) {
            for (String image : Utils.images) {
                Bitmap overlay = BitmapFactory.decodeFile(image);
                load_Bitmap_called++;
                if (overlay != null) {
                    overlays.add(overlay);
                }
            }
        }
        boolean fit = Utils.position < Utils.effects.size()
                && "true".equals(Utils.effects.get(Utils.position).getFitValue());

        Bitmap frame = Bitmap.createBitmap(VIDEO_SIZE, VIDEO_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Rect square = new Rect(0, 0, VIDEO_SIZE, VIDEO_SIZE);
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.writableChannel(new File(path));
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(channel, Rational.R(FRAME_RATE, 1));
            for (int i = 0; i < CLIP_SECONDS * FRAME_RATE; i++) {
                if (stop_video_recording) {
                    return;
                }
                canvas.drawColor(Color.BLACK);
                if (photo != null) {
                    canvas.drawBitmap(photo, null, square, paint);
                }
                if (!overlays.isEmpty()) {
                    Bitmap overlay = overlays.get(i % overlays.size());
                    canvas.drawBitmap(overlay, null, place(overlay, fit), paint);
                }
                encoder.encodeImage(frame);
                showFrame(frame);
            }
            encoder.finish();
        } catch (IOException e) {
            Log.e("SaveVideoRender", "recording failed", e);
        } finally {
            NIOUtils.closeQuietly(channel);
        }
        stop_video_recording = true;
    }

    /**
     * Over the whole square when the effect fits, else centred keeping its proportions.
     */
    private static RectF place(Bitmap overlay, boolean fit) {
        if (fit) {
            return new RectF(0, 0, VIDEO_SIZE, VIDEO_SIZE);
        }
        float scale = Math.min((float) VIDEO_SIZE / overlay.getWidth(), (float) VIDEO_SIZE / overlay.getHeight());
        float left = (VIDEO_SIZE - overlay.getWidth() * scale) / 2;
        float top = (VIDEO_SIZE - overlay.getHeight() * scale) / 2;
        return new RectF(left, top, VIDEO_SIZE - left, VIDEO_SIZE - top);
    }

    /** Hands the frame to the view, which renders continuously. */
    private synchronized void showFrame(Bitmap frame) {
        preview = frame.copy(Bitmap.Config.ARGB_8888, false);
        previewChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A bitmap's first row is the texture's t = 0: flip t so the frame stands upright.
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.translateM(texMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(texMatrix, 0, 1f, -1f, 1f);
        quad = new GLTextureQuad(GLES20.GL_TEXTURE_2D);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (previewChanged) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, quad.getTextureId());
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, preview, 0);
                previewChanged = false;
            }
        }
        quad.draw(texMatrix);
    }
}
