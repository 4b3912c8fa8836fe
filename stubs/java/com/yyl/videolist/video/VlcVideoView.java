package com.yyl.videolist.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yyl.videolist.listeners.UiControl;

/**
 * Stands in for videolist's VLC video view (no registry serves the library, nor VLC, here):
 * a plain FrameLayout that neither decodes nor renders. It keeps the path, whether it plays,
 * and a position (ms) that advances with the clock while it plays.
 */
public class VlcVideoView extends FrameLayout {

    private String path;
    private boolean playing;
    /** Position when playing last started or stopped. */
    private long position;
    private long startedAt;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in has no controls of its own, so it never calls the screen back. */
    public void onAttached(UiControl uiControl) {
    }

    public void playVideo(String path, long position) {
        this.path = path;
        this.position = Math.max(0, position);
        playing = false;
        start();
    }

    public void start() {
        if (path != null && !playing) {
            startedAt = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    public void pause() {
        if (playing) {
            position = getPlayTime();
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPath() {
        return path;
    }

    /** The play position in ms. */
    public long getPlayTime() {
        return playing ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    /** Stops playing; release also forgets the path and position. */
    public void stopVideo(boolean release) {
        pause();
        if (release) {
            path = null;
            position = 0;
        }
    }

    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Leaves landscape (full screen) if the activity is in it; false lets the activity handle Back. */
    public boolean onBackPressed(Activity activity) {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }
}
