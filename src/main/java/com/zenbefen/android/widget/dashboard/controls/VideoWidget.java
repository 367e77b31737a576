/*
 * Plays a stream URL inside a video widget and keeps the spinner, message, URL label and
 * play/pause overlay in step with the player. applyWidgetData wires up the click, playing, error,
 * completion and info listeners and loads the URL. onWidgetBound swaps the source when the URL
 * changes, and setChildrenEnabled starts or pauses playback as the project runs or stops. Only
 * URLs that VideoWidgetHandler.isStreamUrl accepts are used; any other URL is treated as empty.
 * applyWidgetTheme builds the text styles, spinner tint and rounded background, and stores the
 * error style that the error listener reads later.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.communication.action.widget.handler.VideoWidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.VideoView;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.video.RoundedVideoLayout;

public class VideoWidget extends WidgetAdapter {

    //-------------------------------------------------------------------------------------------
    //---------------------------------------- Constructor --------------------------------------
    //-------------------------------------------------------------------------------------------

    protected TextStyle errorTextStyle;

    /**
     * Uses the default video layout; subclasses pass their own layout through the other
     * constructor.
     */
    public VideoWidget() {
        super(R.layout.control_video);
    }

    /**
     * For subclasses with another layout. It must still contain every view id this class looks up,
     * such as videoview, progress, message, url, action_playpause, content_layout and
     * video_layout.
     */
    protected VideoWidget(int layoutId) {
        super(layoutId);
    }

    //-------------------------------------------------------------------------------------------
    //--------------------------------------  Life Cycle ----------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetData(Context context, View widgetView, Project project, Widget widget) {
        Video video = (Video) widget;

        VideoView videoView = widgetView.findViewById(R.id.videoview);
        final ProgressBar progressBar = widgetView.findViewById(R.id.progress);

        // A tap toggles playback only once a URI is set. Pausing shows the play/pause overlay, and
        // resuming hides it.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is found through the video view's grandparent, so the layout must
                // keep that view two levels up.
                View playPauseView = ((View) v.getParent().getParent()).findViewById(R.id.action_playpause);

                final VideoView videoView = (VideoView) v;
                if (videoView.getVideoUri() != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playPauseView.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        playPauseView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Hides the spinner as soon as the view reports that it is playing.
        videoView.setOnVideoPlayingListener(new VideoView.OnVideoPlayingListener() {
            @Override
            public void onVideoPlaying(VideoView videoView) {
                View parentView = (View) videoView.getParent().getParent();
                ProgressBar progressBar = parentView.findViewById(R.id.progress);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // The error, completion and info listeners are created on each call and keep the view or
        // spinner passed here.
        videoView.setOnErrorListener(new VideoErrorListener(videoView));

        videoView.setOnCompletionListener(new VideoCompletionListener(videoView));

        videoView.setOnInfoListener(new VideoInfoListener(progressBar));

        String videoUrl = video.getUrl();
        // A URL that isStreamUrl rejects is blanked, so no source is set and onWidgetBound treats
        // the widget as empty.
        if (!VideoWidgetHandler.isStreamUrl(videoUrl)) {
            videoUrl = "";
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
    }

    @Override
    public void onWidgetBound(View widgetView, Project project, Widget widget) {
        final Video video = (Video) widget;

        final VideoView videoView = widgetView.findViewById(R.id.videoview);

        final TextView urlView = widgetView.findViewById(R.id.url);
        String videoUrl = video.getUrl();
        if (!VideoWidgetHandler.isStreamUrl(videoUrl)) {
            videoUrl = "";
        }
        if (TextUtils.isEmpty(videoUrl)) {
            urlView.setText("");

            // Clears only when a source is loaded, then hides both the player and the message.
            if (videoView.getVideoUri() != null) {
                videoView.clearVideo();
            }
            videoView.setVisibility(View.INVISIBLE);
            widgetView.findViewById(R.id.message).setVisibility(View.INVISIBLE);
        } else {
            urlView.setText(videoUrl);

            Uri currentVideoUri = Uri.parse(videoUrl);
            // The source is replaced only when the URL differs from the loaded one, so rebinding
            // with the same URL keeps playback going.
            if (videoView.getVideoUri() == null || !currentVideoUri.equals(videoView.getVideoUri())) {
                videoView.stopPlayback();

                videoView.setVideoURI(currentVideoUri);
                // Starts at once only while the project is active; otherwise playback waits for
                // setChildrenEnabled(true).
                if (project.isActive()) {
                    videoView.start();
                }
            }
            if (videoView.getVisibility() == View.INVISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * enabled is true while the project runs. If the player is not playing it is started. If it is
     * still unprepared, the widget shows the empty-URL message when no usable stream URL is set, and
     * otherwise the spinner until the first frame or buffering end.
     */
    @Override
    public void setChildrenEnabled(View widgetView, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(widgetView, project, widget, enabled);

        Video video = (Video) widget;
        VideoView videoView = widgetView.findViewById(R.id.videoview);
        ProgressBar progressBar = widgetView.findViewById(R.id.progress);
        TextView messageView = widgetView.findViewById(R.id.message);
        TextView urlView = widgetView.findViewById(R.id.url);

        if (enabled) {
            if (!videoView.isPlaying()) {
                videoView.requestFocus();
                videoView.start();
                if (!videoView.isPrepared()) {
                    // Tests the model URL directly, so both empty and non-stream URLs take the
                    // message branch.
                    if (TextUtils.isEmpty(video.getUrl()) || !VideoWidgetHandler.isStreamUrl(video.getUrl())) {
                        showEmptyUrlMessage(messageView);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The URL label is shown only while the project is stopped.
            urlView.setVisibility(View.INVISIBLE);
        } else {
            // Stopping pauses the player rather than releasing it. It also clears every overlay,
            // leaving the video view visible along with the URL label.
            videoView.pause();

            videoView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            widgetView.findViewById(R.id.action_playpause).setVisibility(View.INVISIBLE);

            urlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses can override this text; the error listener sets the same string resource
     * directly.
     */
    protected void showEmptyUrlMessage(TextView messageView) {
        messageView.setText(R.string.video_url_empty);
    }

    @Override
    public void recycle(View widgetView) {
        VideoView videoView = (VideoView) widgetView.findViewById(R.id.videoview);

        // A view without a player is tolerated. Otherwise a running stream is paused before
        // playback is stopped.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.stopPlayback();
        }
    }

    @Override
    public void onAttach(View widgetView) {
        // Hidden while attached and shown again in onDetach, so the two methods must stay paired.
        RoundedVideoLayout videoLayout = widgetView.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach(View widgetView) {
        RoundedVideoLayout videoLayout = widgetView.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.VISIBLE);
    }

    //-------------------------------------------------------------------------------------------
    //---------------------------------------  Apply theme --------------------------------------
    //-------------------------------------------------------------------------------------------

    @Override
    protected void applyWidgetTheme(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme,
                                    Widget widget) {
        ProjectStyle projectStyle = appTheme.projectStyle;
        int spinnerColor = appTheme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha());
        ProgressBar progressBar = widgetView.findViewById(R.id.progress);
        // mutate keeps the tint on this spinner's drawable rather than on the shared state of the
        // resource.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(spinnerColor, PorterDuff.Mode.SRC_ATOP);

        VideoStyle videoStyle = appTheme.widget.video;
        themeManager.applyTextStyle((TextView) widgetView.findViewById(R.id.url), appTheme,
                appTheme.getTextStyle(videoStyle.getUrlTextStyle()));

        // errorTextStyle is kept in the field because VideoErrorListener applies it later; it is
        // null until this method runs.
        errorTextStyle = new TextStyle(appTheme.getTextStyle(videoStyle.getErrorTextStyle()));
        TextStyle emptyTextStyle = new TextStyle(appTheme.getTextStyle(videoStyle.getEmptyTextStyle()));

        Video video = (Video) widget;
        TextView messageView = widgetView.findViewById(R.id.message);
        String videoUrl = video.getUrl();
        // Same URL filter as elsewhere: the empty style is used when there is no usable stream
        // URL, and the error style otherwise.
        if (!VideoWidgetHandler.isStreamUrl(videoUrl)) {
            videoUrl = "";
        }
        if (TextUtils.isEmpty(videoUrl)) {
            themeManager.applyTextStyle(messageView, appTheme, emptyTextStyle);
        } else {
            themeManager.applyTextStyle(messageView, appTheme, errorTextStyle);
        }

        WidgetBaseStyle widgetThemeStyle = appTheme.widget;

        //content-layout
        int bgColor = appTheme.parseColor(videoStyle.getBackgroundColor());

        // The corner radius is converted from dp to pixels; the same value is computed again below
        // for the video layout.
        int radius = (int) ThemeHelper.dpToPx(widgetThemeStyle.getCornerRadius(), context);
        View contentLayout = widgetView.findViewById(R.id.content_layout);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(radius);
        bgDrawable.setColor(bgColor);
        // A zero-width stroke in the background color, so no border is drawn.
        bgDrawable.setStroke(0, bgColor);
        contentLayout.setBackground(bgDrawable);

        RoundedVideoLayout videoLayout = widgetView.findViewById(R.id.video_layout);
        radius = (int) ThemeHelper.dpToPx(widgetThemeStyle.getCornerRadius(), context);
        // Rounds the video layout with the same radius as the content background.
        videoLayout.setCornerRadius(radius);
    }

    @Override
    protected void applyThemeStyles(Context context, View widgetView, ThemeManager themeManager, AppTheme appTheme,
                                    Project project) {
        super.applyThemeStyles(context, widgetView, themeManager, appTheme, project);
        RoundedVideoLayout videoLayout = widgetView.findViewById(R.id.video_layout);
        // Passes the theme's widget background color to the rounded layout.
        videoLayout.setParentBackgroundColor(appTheme.getWidgetBackgroundColor());
    }

    /**
     * Non-static so that onError can read the outer errorTextStyle.
     */
    private final class VideoErrorListener implements MediaPlayer.OnErrorListener {

        private final VideoView videoView;

        VideoErrorListener(VideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only this code restarts playback; any other code shows the message and hides the
            // player and the spinner.
            if (what == 100) { //media server died
                videoView.start();
            } else {
                View parentView = (View) videoView.getParent().getParent();
                TextView messageView = parentView.findViewById(R.id.message);
                // Shows the same string resource as the empty-URL message, styled with the error
                // style from the last theme pass.
                messageView.setText(R.string.video_url_empty);
                ThemeManager themeManager = ThemeManager.getInstance();
                themeManager.applyTextStyle(messageView, errorTextStyle);

                messageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                View progressBar = parentView.findViewById(R.id.progress);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }

    }

    private static final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        private final VideoView videoView;

        VideoCompletionListener(VideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Calls start again each time playback completes.
            videoView.start();
        }

    }

    private static final class VideoInfoListener implements MediaPlayer.OnInfoListener {

        private final ProgressBar progressBar;

        VideoInfoListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Rendering start and buffering end both hide the spinner; other info codes leave it
            // alone.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returns true for every code, including those not handled above.
            return true;
        }

    }

}
