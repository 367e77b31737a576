package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import cc.zenbefen.export.AppResources.IdResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

/**
 * Settings screen of one widget. The intent carries the project id ("projId") and the widget id
 * ("id"). The subclass gives the layout (applyTheme), looks up its views (initScrollView), shows
 * the widget (onWidgetLoaded) and writes the edits back into it (bindWidget). Leaving the screen
 * stores the edits and returns RESULT_OK with the widget id under "id"; the caller saves the widget
 * on the server.
 */
public abstract class AbstractEditWidgetActivity extends BaseActivity {

    protected int projectId;
    protected int widgetId;
    protected Project project;
    protected ViewGroup scrollView;

    private Widget widget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("projId", -1);
        widgetId = intent.getIntExtra("id", -1);

        setContentView(applyTheme());
        initNavigation();
        initScrollView();

        project = getZenbefenApplication().getProject(projectId);
        Widget found = project == null ? null : project.getWidget(widgetId);
        if (found == null || found.getType() != getWidgetType()) {
            // The project or the widget is gone (for example deleted meanwhile).
            finish();
            return;
        }
        widget = found;
        onWidgetLoaded(widget);
    }

    /** The layout resource of the screen. */
    protected abstract int applyTheme();

    protected abstract WidgetType getWidgetType();

    /** Writes the edited values into the widget. */
    protected abstract void bindWidget();

    protected void initScrollView() {
        scrollView = (ViewGroup) findViewById(IdResources.scrollView);
    }

    protected void onWidgetLoaded(Widget widget) {
        if (!TextUtils.isEmpty(widget.getLabel())) {
            setTitle(widget.getLabel());
        }
    }

    public Widget getWidget() {
        return widget;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (widget != null) {
            bindWidget();

            Intent data = new Intent();
            data.putExtra("id", widget.getId());
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }
}
