/*
 * Plays a video looped and muted on a GL view. onSurfaceCreated, on the GL thread, creates an
 * external texture through GLTextureQuad, wraps it in a SurfaceTexture and a Surface, and hands
 * that Surface to the MediaPlayer. Each decoded frame triggers onFrameAvailable, which flags it
 * and requests a render; onDrawFrame then latches the frame and its transform and draws the quad.
 * setVideoPath must run before onResume starts playback, and onDestroy ends playback for good.
 */
package com.miverio.photoanimationeffects.displayvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a video in a loop, muted, filling the view: the platform's MediaPlayer decodes it into a
 * SurfaceTexture, and this view's renderer draws that texture each time a frame arrives.
 */
public class DisplayVideoGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by onDestroy; after it, start, pause and setSurface are skipped so the released player
     * is not called.
     */
    boolean released;

    private final float[] texMatrix = new float[16];
    private GLTextureQuad quad;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean frameAvailable;

    public DisplayVideoGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only when requestRender is called, which happens once per decoded frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }

    public void setVideoPath(String path) throws IOException {
        mediaPlayer.setDataSource(getContext(), Uri.parse(path));
        // prepare blocks until the source is ready, which start in onResume requires.
        mediaPlayer.prepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!released) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!released) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the player and the surface it decodes into; the view plays nothing after this.
     */
    public void onDestroy() {
        released = true;
        mediaPlayer.release();
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Matrix.setIdentityM(texMatrix, 0);
        quad = new GLTextureQuad(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(quad.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        if (!released) {
            // The player gets its output only once the GL surface, and with it the texture,
            // exists.
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // onFrameAvailable can be called on another thread, so the flag is guarded. updateTexImage
        // must run here on the GL thread, where the texture's context is current.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                // The transform matrix maps the quad's coordinates onto the decoded frame's valid
                // area and orientation.
                surfaceTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
        }
        // Draws even without a new frame, repeating the last latched image.
        quad.draw(texMatrix);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        frameAvailable = true;
        requestRender();
    }
}
