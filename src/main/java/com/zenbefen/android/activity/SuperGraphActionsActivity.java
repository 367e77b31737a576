/*
 * Shows the edit-and-confirm screen for one super graph widget: editable per-stream delta values
 * plus "clear history" and "export data" actions. onCreate reads the project and widget ids from
 * the saved state or the launching intent, looks the graph up in the application, fills up to four
 * delta title/edit pairs, and wires the two buttons. A button click stages a list of server
 * actions in pendingActions and shows a confirmation dialog; onPositive sends the staged list in
 * order and onNegative discards it. Delta edits skip confirmation and send an UpdateWidgetAction
 * for the whole graph on each value change.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.TitledAlertDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.YAxisScale;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.pin.NumberEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SuperGraphActionsActivity extends BaseActivity
        implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener {

    /**
     * These keys are used both as intent extras and as saved-state keys, so onCreate can read
     * either bundle the same way.
     */
    private static final String EXTRA_PROJECT_ID = "project_id";
    private static final String EXTRA_WIDGET_ID = "widget_id";

    private int projectId;
    /**
     * Holds the actions of the most recent button click until the dialog answers; a new click
     * replaces it, and either dialog answer sets it back to null.
     */
    private List<ServerAction> pendingActions;

    private int widgetId;
    private SuperGraph graph;

    private StyledOffsetButton clearHistoryButton;
    private StyledOffsetButton exportDataButton;

    private TextView deltasPromptView;
    private TextView deltaTitle1;
    private TextView deltaTitle2;
    private TextView deltaTitle3;
    private TextView deltaTitle4;

    private NumberEditText deltaEdit1;
    private NumberEditText deltaEdit2;
    private NumberEditText deltaEdit3;
    private NumberEditText deltaEdit4;

    /**
     * Only the ids travel in the intent; onCreate looks the objects up again in the application
     * and finishes if either is missing.
     */
    public static Intent createIntent(Context context, Project project, Widget widget) {
        Intent intent = new Intent(context, SuperGraphActionsActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, project.getId());
        intent.putExtra(EXTRA_WIDGET_ID, widget.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutResources.act_super_graph_actions);
        initNavigation();

        // On a fresh start the intent extras stand in for the saved state; if neither bundle
        // exists, both ids stay 0.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            this.projectId = savedInstanceState.getInt(EXTRA_PROJECT_ID);
            this.widgetId = savedInstanceState.getInt(EXTRA_WIDGET_ID);
        }

        Project project = ((ZenbefenApplication) getApplication()).getProject(projectId);
        if (project != null) {
            graph = (SuperGraph) project.getWidget(widgetId);
            if (graph != null) {
                setTitle(TextUtils.isEmpty(graph.getLabel()) ? getString(WidgetType.ENHANCED_GRAPH.getEmptyTitleResId()) : graph.getLabel());
            }
        }

        // The screen cannot work without both objects, so it closes before any view is touched.
        if (graph == null || project == null) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        deltaTitle1 = (TextView) findViewById(AppResources.IdResources.title_delta_1);
        deltaEdit1 = (NumberEditText) findViewById(AppResources.IdResources.edit_delta_1);
        deltaTitle2 = (TextView) findViewById(AppResources.IdResources.title_delta_2);
        deltaEdit2 = (NumberEditText) findViewById(AppResources.IdResources.edit_delta_2);
        deltaTitle3 = (TextView) findViewById(AppResources.IdResources.title_delta_3);
        deltaEdit3 = (NumberEditText) findViewById(AppResources.IdResources.edit_delta_3);
        deltaTitle4 = (TextView) findViewById(AppResources.IdResources.title_delta_4);
        deltaEdit4 = (NumberEditText) findViewById(AppResources.IdResources.edit_delta_4);
        deltasPromptView = (TextView) findViewById(AppResources.IdResources.prompt_deltas_desc);

        // index counts filled UI slots, while streamNum counts every stream, so the tag on each
        // edit is the stream's position in getDataStreams(). For example, with streams [plain,
        // editable delta] the second stream fills slot 0, gets tag 1, and is titled "2" if it has
        // no title.
        boolean hasDeltas = false;
        int index = 0;
        int streamNum = 0;
        for (GraphDataStream stream : graph.getDataStreams()) {
            // A stream qualifies only when it uses the delta scale, allows user edits, and has a
            // non-empty split pin.
            if (stream.getYAxisScale() == YAxisScale.DELTA
                    && stream.isUserDeltaModifyAllowed()
                    && SplitPin.isNotEmpty(stream.getSplitPin())) {
                TextView title = getDeltaTitle(index);
                String deltaTitle = TextUtils.isEmpty(stream.getTitle())
                        ? String.valueOf(streamNum + 1)
                        : stream.getTitle();

                title.setText(getString(AppResources.StringResources.format_edit_delta, deltaTitle));
                title.setVisibility(View.VISIBLE);

                NumberEditText deltaEdit = getDeltaEdit(index);
                // The split pin is applied before the value is set, so the edit is configured for
                // the pin before it receives the stream's current delta.
                deltaEdit.applySplitPin(stream.getSplitPin());
                deltaEdit.setValue(stream.getDelta());
                deltaEdit.setVisibility(View.VISIBLE);
                deltaEdit.setTag(streamNum);
                // The listener is attached after setValue, so seeding the initial value does not
                // go through this listener.
                deltaEdit.setOnValueChangedListener(deltaChangeListener);

                index++;

                hasDeltas = true;
            }

            streamNum++;
        }

        // The deltas header, separator and prompt are made visible only when at least one stream
        // filled a slot.
        if (hasDeltas) {
            View separator = findViewById(AppResources.IdResources.separator_deltas);
            View title = findViewById(AppResources.IdResources.label_deltas);
            separator.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            deltasPromptView.setVisibility(View.VISIBLE);
        }

        clearHistoryButton = (StyledOffsetButton) findViewById(AppResources.IdResources.action_clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graph == null) {
                    return;
                }

                List<ServerAction> actions = new LinkedList<>();

                // A target id of -1 selects the constructor without a target id; any other value
                // is passed through.
                if (graph.getTargetId() == -1) {
                    actions.add(new ClearSuperGraphDataAction(projectId, widgetId));
                } else {
                    actions.add(new ClearSuperGraphDataAction(projectId, graph.getTargetId(), widgetId));
                }

                // A data refetch for the graph's current period is queued after the clear, and
                // onPositive sends the list in that order.
                actions.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, graph.getPeriod()));

                // The tag selects the dialog text in showConfirmDialog and must be one of the two
                // tags it recognises.
                showConfirmDialog(actions, "clear");
            }
        });

        exportDataButton = (StyledOffsetButton) findViewById(AppResources.IdResources.action_export_data);
        exportDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graph == null) {
                    return;
                }

                ExportGraphDataAction action;
                if (graph.getTargetId() != -1)
                    action = new ExportGraphDataAction(projectId, graph.getTargetId(), widgetId);
                else
                    action = new ExportGraphDataAction(projectId, widgetId);

                showConfirmDialog(Collections.singletonList(action), "export");
            }
        });

        // The result is set once, at creation, to OK with the widget id. The caller treats a null
        // result intent as "nothing to refresh", which is what it gets if this activity finished
        // early above.
        Intent data = new Intent();
        data.putExtra(EXTRA_WIDGET_ID, widgetId);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_PROJECT_ID, projectId);
        outState.putInt(EXTRA_WIDGET_ID, widgetId);
    }

    /**
     * Clearing graph makes late button clicks and value changes return early through their null
     * checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        graph = null;
    }

    /**
     * Any dialog under either tag is removed in the same transaction that shows the new one, so at
     * most one confirmation is on screen. pendingActions is overwritten before the dialog appears.
     * A tag other than "clear" or "export" stores the actions but shows no dialog.
     */
    public void showConfirmDialog(List<ServerAction> actions, String tag) {
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("clear");
        if (prevDialog == null) {
            prevDialog = getSupportFragmentManager().findFragmentByTag("export");
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (prevDialog != null) {
            transaction.remove(prevDialog);
        }

        this.pendingActions = actions;

        if ("clear".equals(tag)) {
            // Passing a null title gives the clear confirmation only a message.
            TitledAlertDialogFragment dialog = TitledAlertDialogFragment.newInstance(tag, null, getString(AppResources.StringResources.alert_confirm_clear_history));
            dialog.show(transaction, tag);
        } else if ("export".equals(tag)) {
            TitledAlertDialogFragment dialog = TitledAlertDialogFragment.newInstance(tag,
                    getString(AppResources.StringResources.alert_export_title),
                    getString(AppResources.StringResources.alert_export_message));
            dialog.show(transaction, tag);
        }
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme appTheme = getAppTheme();

        ScrollView topLayout = (ScrollView) findViewById(AppResources.IdResources.layout_top);
        ThemeHelper.applyBodyTheme(topLayout, appTheme);
        topLayout.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));

        ButtonStyle buttons = appTheme.widgetSettings.button;

        // The export button gets the secondary style and the clear button the critical style. All
        // four delta edits are themed, including ones left hidden.
        ThemeHelper.applyStyledButton(exportDataButton, appTheme, buttons.secondaryButton1);
        ThemeHelper.applyStyledButton(clearHistoryButton, appTheme, buttons.criticalButton);

        ThemeHelper.applyCurrentTextTheme(deltasPromptView);

        ThemeHelper.applyInputTheme(deltaEdit1, appTheme);
        ThemeHelper.applyInputTheme(deltaEdit2, appTheme);
        ThemeHelper.applyInputTheme(deltaEdit3, appTheme);
        ThemeHelper.applyInputTheme(deltaEdit4, appTheme);
    }

    @Override
    public void onPositive(String tag) {
        if (pendingActions != null) {
            for (ServerAction action : pendingActions) {
                sendServerAction(action);
            }
            pendingActions = null;
        }
    }

    @Override
    public void onNegative(String tag) {
        pendingActions = null;
    }

    /**
     * Indices 3 and above all map to the fourth slot, and the same holds for getDeltaEdit.
     */
    private TextView getDeltaTitle(int index) {
        switch (index) {
            case 0: return deltaTitle1;
            case 1: return deltaTitle2;
            case 2: return deltaTitle3;
            default: return deltaTitle4;
        }
    }

    private NumberEditText getDeltaEdit(int index) {
        switch (index) {
            case 0: return deltaEdit1;
            case 1: return deltaEdit2;
            case 2: return deltaEdit3;
            default: return deltaEdit4;
        }
    }

    /**
     * The edit's tag is the stream's position in the graph. The bounds check protects against a
     * stream list that no longer matches that position. The delta is changed in place on the
     * shared graph object, and the whole graph is then sent as an update, one request per value
     * change.
     */
    private final NumberEditText.OnValueChangedListener deltaChangeListener = new NumberEditText.OnValueChangedListener() {
        @Override
        public void onValueChanged(NumberEditText edit, float value) {
            Integer tag = (Integer) edit.getTag();
            if (tag == null || graph == null) {
                return;
            }

            int index = tag;
            ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();

            if (index >= 0 && index < dataStreams.size()) {
                GraphDataStream dataStream = dataStreams.get(index);
                dataStream.setDelta(value);

                sendServerAction(new UpdateWidgetAction(projectId, graph));
            }
        }
    };
}
