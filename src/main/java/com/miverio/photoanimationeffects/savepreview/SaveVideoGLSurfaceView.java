package com.miverio.photoanimationeffects.savepreview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.miverio.photoanimationeffects.Utils;

/**
 * Shows the frames of the video being saved while SaveVideoRender records them, off the main
 * thread, into Utils.savepath.
 */
public class SaveVideoGLSurfaceView extends GLSurfaceView {

    private final SaveVideoRender render;
    private Thread recording;

    public SaveVideoGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        render = new SaveVideoRender();
        setRenderer(render);
    }

    /**
     * Starts recording a whole clip into Utils.savepath; SaveVideoRender.stop_video_recording
     * turns true when it is written.
     */
    public void startVideo() {
        final String path = Utils.savepath;
        recording = new Thread(new Runnable() {
            @Override
            public void run() {
                render.record(path);
            }
        }, "SaveVideo");
        recording.start();
    }

    /**
     * Waits for the recording to end: complete and closed, or stopped early when
     * stop_video_recording was raised before the clip was done.
     */
    public void stopVideo() {
        Thread thread = recording;
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recording = null;
    }
}
