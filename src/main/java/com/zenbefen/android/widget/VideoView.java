package com.zenbefen.android.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * VideoView that remembers the loaded URI and whether the player is prepared, tells a listener when
 * the first frame of a stream is shown, and keeps a controls-shown flag that each touch toggles
 * (the widget shows or hides its own buttons after reading it in the click that follows).
 */
public class VideoView extends android.widget.VideoView {

    public interface OnVideoPlayingListener {
        void onVideoPlaying(VideoView videoView);
    }

    private Uri videoUri;
    private boolean prepared;
    private boolean controlsShown;
    private OnVideoPlayingListener videoPlayingListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The player takes focus as it is made and as the widget starts it; the dashboard's scroll
        // view would then scroll to it instead of staying at its top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRevealOnFocusHint(false);
        }
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoPlayingListener != null) {
                    videoPlayingListener.onVideoPlaying(VideoView.this);
                }
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        this.videoPlayingListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        prepared = false;
        videoUri = uri;
        super.setVideoURI(uri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        prepared = false;
    }

    /**
     * Stops the player and forgets the loaded URI.
     */
    public void clearVideo() {
        stopPlayback();
        videoUri = null;
        controlsShown = false;
    }

    /**
     * Same as clearVideo; also used when the widget's URL became invalid.
     */
    public void reset() {
        clearVideo();
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public void showControls() {
        controlsShown = true;
    }

    public void hideControls() {
        controlsShown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && videoUri != null) {
            controlsShown = !controlsShown;
        }
        return super.onTouchEvent(ev);
    }
}
