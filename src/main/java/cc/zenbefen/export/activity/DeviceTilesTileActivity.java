/*
 * Tile settings screen that opens a type-specific editor when a Twitter, mail, video or RTC widget
 * is clicked. When the editor returns a widget id, the screen refreshes that tile and sends the
 * updated widget to the server. Every editor is started with request code 3000, which
 * onActivityResult checks.
 */
package cc.zenbefen.export.activity;

import android.app.Activity;
import android.content.Intent;

import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.activity.TileSettingsActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.Arrays;
import java.util.List;

public class DeviceTilesTileActivity extends TileSettingsActivity {

    @Override
    protected List<WidgetType> applyTheme() {
        // DEVICE_TILES is listed here but has no case in onWidgetClicked, so clicking it opens
        // nothing.
        return Arrays.asList(WidgetType.TWITTER, WidgetType.EMAIL,
                WidgetType.VIDEO, WidgetType.RTC, WidgetType.DEVICE_TILES);
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
        // Each cast relies on the widget's type matching its model class, for example a TWITTER
        // widget being a Twitter instance.
        switch (widget.getType()) {
            case TWITTER: {
                startActivityForResult(
                        TwitterEditActivity.createIntent(getBaseContext(), projectId, (Twitter) widget), 3000);
                break;
            }
            case EMAIL: {
                startActivityForResult(
                        MailEditActivity.createIntent(getBaseContext(), projectId, (Mail) widget), 3000);
                break;
            }
            case VIDEO: {
                startActivityForResult(
                        VideoEditActivity.createIntent(getBaseContext(), projectId, (Video) widget), 3000);
                break;
            }
            case RTC: {
                startActivityForResult(
                        RTCEditActivity.createIntent(getBaseContext(), projectId, (RTC) widget), 3000);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a missing result intent changes nothing.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing id defaults to -1, so any negative value means there is no widget to
            // update.
            int id = data.getIntExtra("id", -1);
            if (id >= 0) {
                getDashboardLayout().refreshWidget(id);
                // The widget is sent to the server only if the project still holds it after the
                // refresh.
                Widget widget = project.getWidget(id);
                if (widget != null) {
                    sendServerAction(new UpdateWidgetAction(projectId, widget));
                }
            }
        }
    }
}
