/*
 * Extends the base video widget with an extended layout. A tap on the video view toggles the play
 * and settings buttons, and clicks are passed on to the dashboard's listener. applyWidgetData puts
 * a ParentClickForwarder on the content layout and on the settings button and keeps each one in
 * that view's tag. bindClickListener must run after that, because it takes the forwarders back
 * from the tags and gives each one the listener and the number of parent levels to climb.
 * onWidgetBound shows a setup prompt in place of the video when the URL is not a stream URL, and
 * the theme step tints the settings button.
 */
package cc.zenbefen.appexport.custom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.communication.action.widget.handler.VideoWidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.VideoView;

public class VideoWidget extends com.zenbefen.android.widget.dashboard.controls.VideoWidget {

    public VideoWidget() {
        super(R.layout.control_video_extended);
    }

    @Override
    protected void applyWidgetData(final Context context, View view, final Project project, Widget widget) {
        super.applyWidgetData(context, view, project, widget);

        VideoView videoView = (VideoView) view.findViewById(R.id.videoview);
        // The tap acts only once a video URI is loaded. The play and settings buttons are looked
        // up two parents above the video view, so the layout must nest the video view that deep
        // below them.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoView videoView = (VideoView) v;
                Uri videoUri = videoView.getVideoUri();
                if (videoUri != null) {
                    View parentView = (View) v.getParent().getParent();
                    View play = parentView.findViewById(R.id.action_playpause);
                    View settings = parentView.findViewById(R.id.action_settings);
                    if (videoView.isControlsShown()) {
                        videoView.showControls();
                        play.setVisibility(View.VISIBLE);
                        settings.setVisibility(View.VISIBLE);
                    } else {
                        videoView.hideControls();
                        play.setVisibility(View.INVISIBLE);
                        settings.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        //click forwarder
        ParentClickForwarder playPauseClickForwarder = new ParentClickForwarder();
        View contentView = view.findViewById(R.id.content_layout);
        contentView.setOnClickListener(playPauseClickForwarder);
        // The tag lets bindClickListener later reach this same forwarder instance.
        contentView.setTag(R.id.tag_toggle_listener, playPauseClickForwarder);

        OffsetImageButton settingsBtn = (OffsetImageButton) view.findViewById(R.id.action_settings);
        // applyWidgetTheme also sets a filter on this button, using the theme's primary color with
        // SRC_ATOP.
        settingsBtn.setColorFilter(Color.WHITE);
        ParentClickForwarder settingsClickForwarder = new ParentClickForwarder();
        settingsBtn.setOnClickListener(settingsClickForwarder);
        settingsBtn.setTag(R.id.tag_toggle_listener, settingsClickForwarder);
    }

    //bind proper click listener to correct place
    @Override
    public void bindClickListener(View view, Widget widget, View.OnClickListener onClickListener) {
        View contentView = view.findViewById(R.id.content_layout);
        View controlView = view.findViewById(R.id.action_settings);

        //forwarders kept in the tags pass clicks to the listener on an ancestor view
        ParentClickForwarder playPauseClickForwarder = (ParentClickForwarder) contentView.getTag(R.id.tag_toggle_listener);
        // Depth 1: a click on the content layout reaches the listener as a click on its parent.
        playPauseClickForwarder.setTarget(onClickListener, 1);

        ParentClickForwarder settingsClickForwarder = (ParentClickForwarder) controlView.getTag(R.id.tag_toggle_listener);
        // Depth 2: a click on the settings button reaches the listener as a click on its
        // grandparent. If applyWidgetData has not stored a forwarder in the tag, this call fails
        // on null.
        settingsClickForwarder.setTarget(onClickListener, 2);
    }

    @Override
    public void onWidgetBound(View view, Project project, Widget widget) {
        Video widgetVideo = (Video) widget;
        VideoView videoView = (VideoView) view.findViewById(R.id.videoview);
        TextView errorTextView = (TextView) view.findViewById(R.id.message);
        String url = widgetVideo.getUrl();

        // A URL that isStreamUrl rejects is treated like an empty one, so it shows the same setup
        // prompt as a missing URL.
        if (TextUtils.isEmpty(VideoWidgetHandler.isStreamUrl(url) ? url : "")) {
            //no valid video url, show error message
            errorTextView.setText(R.string.prompt_video_setup);
            ThemeManager.getInstance().applyTextStyle(errorTextView, errorTextStyle);
            errorTextView.setVisibility(View.VISIBLE);

            videoView.setVisibility(View.INVISIBLE);
            // The reset happens only if a video was loaded earlier, which clears the old playback
            // once the URL stops being valid.
            if (videoView.getVideoUri() != null) {
                videoView.reset();
            }
        } else {
            //url is set, show videoview
            errorTextView.setVisibility(View.INVISIBLE);
            // Binding and playback are left to the base class only when the URL passes the stream
            // check.
            super.onWidgetBound(view, project, widget);
        }
    }

    @Override
    public void setChildrenEnabled(View view, Project project, Widget widget, boolean enabled) {
        super.setChildrenEnabled(view, project, widget, enabled);
        // Disabling hides the settings button. Enabling leaves its visibility to the base class.
        if (!enabled) {
            view.findViewById(R.id.action_settings).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showEmptyUrlMessage(TextView errorTextView) {
        errorTextView.setText(R.string.prompt_video_setup);
    }

    @Override
    protected void applyWidgetTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, view, themeManager, appTheme, widget);
        OffsetImageButton settingsControl = (OffsetImageButton) view.findViewById(R.id.action_settings);
        int accentColor = appTheme.parseColor(appTheme.getPrimaryColor());
        settingsControl.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Passes a click to a stored listener as if an ancestor view had been clicked. Until setTarget
     * runs, the listener is null and clicks are ignored; depth 0 would pass on the clicked view
     * itself.
     */
    protected static final class ParentClickForwarder implements View.OnClickListener {

        private View.OnClickListener listener;
        private int depth;

        ParentClickForwarder() {
            depth = 0;
        }

        void setTarget(View.OnClickListener listener, int depth) {
            this.listener = listener;
            this.depth = depth;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            // Climbs depth parents. For example, depth 2 on the settings button delivers the
            // button's grandparent, and each parent is cast to View.
            for (int i = depth; i > 0; i--) {
                v = (View) v.getParent();
            }

            listener.onClick(v);
        }
    }
}
