/*
 * Lets the user edit the URL of a video widget through a single text field. A caller builds the
 * launch intent with createIntent. The base activity then hands the loaded widget to
 * onWidgetLoaded, which keeps it and fills the field. bindWidget later writes the trimmed field
 * text back into that widget. applyThemeStyles and onWidgetLoaded both read urlEdit, which is
 * assigned only in initScrollView, so they depend on that method having run first.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;

public final class VideoEditActivity extends AbstractEditWidgetActivity {

    private Video video;

    private EditText urlEdit;

    /**
     * Only the project id and the widget's id go into the intent, under the keys "projId" and
     * "id". The Video object itself is not put in the intent.
     */
    public static Intent createIntent(Context context, int projectId, Video video) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", video.getId());
        return intent;
    }

    @Override
    protected int applyTheme() {
        return R.layout.act_export_edit_video;
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();
        ThemeHelper.applyInputTheme(urlEdit, appTheme);
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        TextView titleEdit = (TextView) findViewById(R.id.title_edit);
        titleEdit.setText(R.string.title_video_custom_url);

        urlEdit = (EditText) findViewById(R.id.edit);
        urlEdit.setHint(R.string.hint_video_edit);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);

        // The cast expects the loaded widget to be a Video; this field stays null until this
        // method runs.
        this.video = (Video) widget;

        urlEdit.setText(video.getUrl());
    }

    @Override
    protected void bindWidget() {
        // Trimming removes leading and trailing whitespace, so a field holding only spaces stores
        // an empty URL. The video field must already be set by onWidgetLoaded, or setUrl throws a
        // NullPointerException.
        String url = urlEdit.getText().toString().trim();
        video.setUrl(url);
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.VIDEO;
    }

}
