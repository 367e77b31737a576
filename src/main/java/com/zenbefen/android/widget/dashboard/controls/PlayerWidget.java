/*
 * Shows a player control with play/stop, previous and next buttons and turns taps into write
 * actions carrying a command string. One PlayerButtonListener per view serves all three buttons
 * and is kept as a view tag. setViewListener gives it the WidgetCallback, and onWidgetBound gives
 * it the current Player and redraws the play icon from its state. recycle removes the Player, so
 * later taps do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;

public class PlayerWidget extends WidgetAdapter {

    public PlayerWidget() {
        super(R.layout.control_player);
    }

    @Override
    protected void applyWidgetData(Context context, View itemView, Project project, Widget widget) {
        // One listener serves all three buttons and keeps the project id taken here. It is stored
        // under a tag so setViewListener, onWidgetBound and recycle can find it.
        PlayerButtonListener buttonListener = new PlayerButtonListener(project.getId());
        itemView.findViewById(R.id.action_playpause).setOnClickListener(buttonListener);
        itemView.findViewById(R.id.action_previous).setOnClickListener(buttonListener);
        itemView.findViewById(R.id.action_next).setOnClickListener(buttonListener);
        itemView.setTag(R.id.tag_button_listener, buttonListener);
    }

    @Override
    public void setViewListener(View itemView, WidgetCallback widgetCallback) {
        super.setViewListener(itemView, widgetCallback);
        Object listenerObj = itemView.getTag(R.id.tag_button_listener);
        if (listenerObj instanceof PlayerButtonListener) {
            ((PlayerButtonListener) listenerObj).setCallback(widgetCallback);
        }
    }

    @Override
    public void onWidgetBound(View itemView, Project project, Widget widget) {
        Player playerWidget = (Player) widget;
        ((TextView) itemView.findViewById(R.id.value)).setText(playerWidget.getLabel());

        ImageView playpauseBtn = itemView.findViewById(R.id.action_playpause);
        // The icon reflects the stored state: stop while playing, play otherwise. onClick makes
        // the same choice after a toggle.
        if (playerWidget.isOnPlay()) {
            playpauseBtn.setImageResource(R.drawable.btn_stop);
        } else {
            playpauseBtn.setImageResource(R.drawable.btn_play);
        }
        int color = playerWidget.getColor();
        playpauseBtn.setColorFilter(color);
        ((ImageView) itemView.findViewById(R.id.action_previous)).setColorFilter(color);
        ((ImageView) itemView.findViewById(R.id.action_next)).setColorFilter(color);

        Object listenerObj = itemView.getTag(R.id.tag_button_listener);
        if (listenerObj instanceof PlayerButtonListener) {
            ((PlayerButtonListener) listenerObj).setPlayer(playerWidget);
        }
    }

    @Override
    protected void applyWidgetTheme(Context context, View itemView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        PlayerStyle style = appTheme.widget.player;
        // Only the label text is styled from the theme; onWidgetBound tints the buttons with the
        // widget colour.
        themeManager.applyTextStyle((TextView) itemView.findViewById(R.id.value), appTheme, appTheme.getTextStyle(style.nameTextStyle));
    }

    @Override
    public void recycle(View itemView) {
        Object listenerObj = itemView.getTag(R.id.tag_button_listener);
        if (listenerObj instanceof PlayerButtonListener) {
            ((PlayerButtonListener) listenerObj).clear();
        }
    }

    private final class PlayerButtonListener implements View.OnClickListener {

        private final int projectId;
        private WidgetCallback callback;
        /**
         * Null until onWidgetBound sets it and again after clear(); all three buttons check it
         * before acting.
         */
        private Player player;

        PlayerButtonListener(int projectId) {
            this.projectId = projectId;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public void setCallback(WidgetCallback callback) {
            this.callback = callback;
        }

        public void clear() {
            this.player = null;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.action_playpause) {
                if (player == null) {
                    return;
                }

                // The new state is the inverse of the stored one and is saved on the widget along
                // with the icon change, so both stay in step even when nothing is sent.
                boolean isPlaying = !player.isOnPlay();
                player.setOnPlay(isPlaying);

                ImageView imageView = ((ImageView) view);
                if (isPlaying) {
                    imageView.setImageResource(R.drawable.btn_stop);
                } else {
                    imageView.setImageResource(R.drawable.btn_play);
                }

                // Sends "play" when starting and "stop" when stopping, and only with a pin set and
                // a callback attached.
                if (player.isPinNotEmpty() && callback != null) {
                    String cmdStr = isPlaying ? "play" : "stop";
                    callback.sendAction(new WriteValueAction(player, cmdStr, projectId));
                }
            } else if (id == R.id.action_previous) {
                // Previous and next send fixed commands without changing any stored state.
                if (player != null && player.isPinNotEmpty() && callback != null) {
                    callback.sendAction(new WriteValueAction(player, "prev", projectId));
                }
            } else if (id == R.id.action_next) {
                if (player != null && player.isPinNotEmpty() && callback != null) {
                    callback.sendAction(new WriteValueAction(player, "next", projectId));
                }
            }
        }
    }

}
