/*
 * Frame layout that, during init, adds one VideoView filling it in both directions. The view
 * carries a fixed id from AppResources, so it can be found by that id.
 */
package com.zenbefen.android.widget.dashboard.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.widget.BaseFrameLayout;
import com.zenbefen.android.widget.VideoView;

public class RoundedVideoLayout extends BaseFrameLayout {

    public RoundedVideoLayout(Context context) {
        super(context);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // The base setup runs first, then the video view is added as the only child created here.
        super.init();
        VideoView videoView = new VideoView(getContext());
        videoView.setId(AppResources.IdResources.videoview);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(videoView);
    }
}
