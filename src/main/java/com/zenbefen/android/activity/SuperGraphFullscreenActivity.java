/*
 * Shows one super graph widget fullscreen in landscape. onCreate resolves the project and widget
 * from the intent ids via the application, binds a SuperGraphWidget renderer to the layout, and
 * routes the renderer's callbacks. Those callbacks send actions directly, show confirmation
 * dialogs whose actions wait in pendingActionsByRequest keyed by message resource id, or handle
 * the "more" and "fullscreen" actions. onServerResponse reacts only to responses for this project:
 * it re-renders on data or property changes, refreshes the project after a profile load, shows
 * device online/offline snackbars, or finishes. An OrientationObserver is enabled in
 * onResumeFragments and disabled in onPause, and closes the screen shortly after the device turns
 * from landscape to portrait.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.fragment.AlertDialogFragment;
import com.zenbefen.android.fragment.TitledAlertDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.DeviceOfflineResponse;
import com.zenbefen.android.model.protocol.response.DeviceOnlineResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OrientationObserver;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.dashboard.ActionTag;
import com.zenbefen.android.widget.dashboard.adapters.WidgetCallback;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import java.util.List;

public class SuperGraphFullscreenActivity extends BaseActivity
        implements AlertDialogFragment.PositiveListener, AlertDialogFragment.NegativeListener {

    /**
     * Request code for SuperGraphActionsActivity; onActivityResult uses it to know when to
     * re-render after that screen closes.
     */
    private static final int ACTIONS_REQUEST = 1003;

    private int projectId;
    private int widgetId;
    private Project project;
    private SuperGraph superGraph;
    private View graphView;

    private Snackbar snackbar;
    private String snackbarMessage;

    private OrientationObserver orientationObserver;
    private OrientationObserver.Orientation orientation;

    private com.zenbefen.android.util.MainThreadPoster handler;

    /**
     * Kept as a single field instance so removeCallbacks can cancel the same runnable that
     * postDelayed scheduled.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Maps a confirmation message's string resource id to the actions awaiting that confirmation.
     * The dialog tag is the same id in decimal, and onPositive/onNegative parse it back. Two
     * confirmations with the same message share one entry, and the newer one replaces the older.
     */
    private SparseArray<List<ServerAction>> pendingActionsByRequest = new SparseArray<>();

    private SuperGraphWidget superGraphRenderer;

    /**
     * The "hide_actions" extra read in onCreate is not set here, so intents from this factory keep
     * the "more" action visible.
     */
    public static Intent createIntent(Context context, Project project, Widget widget, float textSizeMax) {
        Intent intent = new Intent(context, SuperGraphFullscreenActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        intent.putExtra("textSizeMax", textSizeMax);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(AppResources.LayoutResources.act_super_graph_fullscreen);

        handler = new com.zenbefen.android.util.MainThreadPoster();

        Intent intent = getIntent();
        // Missing id extras read as -1.
        this.projectId = intent.getIntExtra("project_id", -1);
        this.widgetId = intent.getIntExtra("widget_id", -1);
        // -1 marks "no limit"; the label size is only capped when the value is positive.
        float textSizeMax = intent.getFloatExtra("textSizeMax", -1);
        boolean hideActions = intent.getBooleanExtra("hide_actions", false);

        ZenbefenApplication zenbefenApp = (ZenbefenApplication) getApplication();

        superGraphRenderer = SuperGraphWidget.createFullscreen();
        orientationObserver = new OrientationObserver(this, SensorManager.SENSOR_DELAY_NORMAL);

        project = zenbefenApp.getProject(projectId);

        if (project == null) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(project.getName())) {
            setTitle(getString(AppResources.StringResources.title_project));
        } else {
            setTitle(project.getName());
        }

        Widget widget = project.getWidget(widgetId);
        if (widget == null || !(widget instanceof SuperGraph)) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        superGraph = (SuperGraph) widget;
        graphView = findViewById(AppResources.IdResources.layout_super_graph);
        // The renderer is bound before the listener is set and before the first onWidgetBound,
        // which is the order the rest of onCreate follows.
        superGraphRenderer.bindToView(this, project, superGraph, graphView);

        if (hideActions) {
            graphView.findViewById(AppResources.IdResources.action_more).setVisibility(View.GONE);
        }

        // Float.compare against 0 rejects the -1 default and 0, so the label keeps its layout size
        // in those cases.
        if (Float.compare(textSizeMax, 0) > 0) {
            View descriptionView = graphView.findViewById(AppResources.IdResources.label);
            if (descriptionView instanceof FontSizeDependentTextView) {
                ((FontSizeDependentTextView) descriptionView).setTextSizeMax(textSizeMax);
            }
        }

        superGraphRenderer.setViewListener(graphView, new WidgetCallback() {
            @Override
            public void sendAction(ServerAction serverAction) {
                BaseActivity activity = SuperGraphFullscreenActivity.this;
                activity.sendServerAction(serverAction);
            }

            @Override
            public void showConfirmAction(List<ServerAction> actions, int title, int message) {
                BaseActivity activity = SuperGraphFullscreenActivity.this;
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment prevDialog = fm.findFragmentByTag("alert_confirm");
                FragmentTransaction transaction = fm.beginTransaction();
                if (prevDialog != null) {
                    transaction.remove(prevDialog);
                }

                SuperGraphFullscreenActivity.this.pendingActionsByRequest.put(message, actions);

                TitledAlertDialogFragment dialog = TitledAlertDialogFragment
                        .newInstance(String.valueOf(message),
                                title == -1 ? null : SuperGraphFullscreenActivity.this.getString(title),
                                SuperGraphFullscreenActivity.this.getString(message));
                dialog.show(transaction, "alert_confirm");
            }

            @Override
            public void onWidgetAction(int type, Object actionTag) {
                if (actionTag instanceof ActionTag) {
                    int id = ((ActionTag) actionTag).getActionId();
                    if (id == AppResources.IdResources.action_more) {
                        // Opens the actions screen for result; onActivityResult re-renders when it
                        // returns.
                        startActivityForResult(SuperGraphActionsActivity.createIntent(getBaseContext(), project, superGraph), ACTIONS_REQUEST);
                    } else if (id == AppResources.IdResources.action_fullscreen) {
                        // The fullscreen toggle pressed inside fullscreen closes this screen.
                        finish();
                    }
                }
            }
        });
        // Children are enabled before the first render so the controls are live once drawn.
        superGraphRenderer.setChildrenEnabled(graphView, project, superGraph, true);
        superGraphRenderer.onWidgetBound(graphView, project, superGraph);

        // leave fullscreen shortly after the device is turned from landscape to portrait
        orientationObserver.addListener(new OrientationObserver.OrientationListener() {
            @Override
            public void onOrientationChanged(OrientationObserver.Orientation newOrientation) {
                // Repeated readings of the same orientation are ignored, so a pending finish is
                // neither reposted nor cancelled.
                if (orientation == newOrientation) {
                    return;
                }

                // The first reading only records the orientation. Going from landscape to portrait
                // schedules finish after 600 ms. Any change that starts from a non-landscape value
                // cancels a pending finish. For example, landscape to portrait posts the finish,
                // and turning back to landscape within 600 ms removes it, so the screen stays.
                if (orientation != null) {
                    if (orientation == OrientationObserver.Orientation.LANDSCAPE) {
                        if (newOrientation == OrientationObserver.Orientation.PORTRAIT) {
                            handler.postDelayed(finishRunnable, 600L);
                        }
                    } else {
                        handler.removeCallbacks(finishRunnable);
                    }
                }

                orientation = newOrientation;
            }
        });

        // The result is OK with the widget id, set once at creation.
        Intent data = new Intent();
        data.putExtra("widget_id", widgetId);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();
        findViewById(AppResources.IdResources.layout_top).setBackgroundColor(getAppTheme().getProjectActiveBackgroundColor());
    }

    @Override
    protected boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // graphView is null when onCreate finished early. Otherwise the listener is detached so
        // the renderer stops calling back into this finished activity.
        if (graphView != null) {
            superGraphRenderer.setViewListener(graphView, null);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        orientationObserver.enable();
    }

    @Override
    protected void onPause() {
        // Disabling here pairs with enabling in onResumeFragments, so no orientation readings
        // arrive while the screen is paused.
        super.onPause();
        orientationObserver.disable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIONS_REQUEST) {
            // A null result intent means the actions screen finished before calling setResult, so
            // there is nothing to refresh.
            if (data == null || graphView == null || project == null || superGraph == null) {
                return;
            }

            // The graph is re-rendered to show deltas or data changed on the actions screen,
            // because both screens share the same graph object from the application.
            superGraphRenderer.onWidgetBound(graphView, project, superGraph);

            graphView.invalidate();
            graphView.forceLayout();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // Responses with project id -1 are not tied to a project; failures among them are shown as
        // a snackbar. Code 1003 ends handling entirely, while codes 7 and 18 are silent but
        // continue to the checks below.
        if (response.getProjectId() == -1) {
            if (!response.isSuccess()) {
                if (response.getCode() == 1003) {
                    return;
                }

                if (response.getCode() != 7 && response.getCode() != 18) {
                    showSnackbar(ErrorMessages.getMessage(this, response), Snackbar.LENGTH_LONG);
                }
            }
        }

        // Everything past this point applies only to responses for this screen's project.
        if (project == null || projectId != response.getProjectId() ||
                superGraph == null) {
            return;
        }

        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                // After a profile load the project object is taken again from the application. The
                // screen finishes if the project is inactive or the widget is no longer a super
                // graph. If the project is now missing, nothing changes.
                project = ((ZenbefenApplication) getApplication()).getProject(projectId);
                if (project != null) {
                    if (project.isActive()) {
                        Widget widget = project.getWidget(widgetId);
                        if (widget instanceof SuperGraph) {
                            superGraph = ((SuperGraph) widget);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        } else if (response instanceof SyncValueResponse) {
            SyncValueResponse valueResponse = (SyncValueResponse) response;
            if (project.isActive() && valueResponse.getWidgetId() == superGraph.getId()) {
                superGraphRenderer.onWidgetBound(graphView, project, superGraph);
            }
        } else if (response instanceof SetWidgetPropertyResponse) {
            SetWidgetPropertyResponse propertyResponse = (SetWidgetPropertyResponse) response;
            if (project.isActive() && propertyResponse.widgetId == superGraph.getId()) {
                superGraphRenderer.onWidgetBound(graphView, project, superGraph);
            }
        } else if (response instanceof GetSuperGraphDataResponse) {
            if (!project.isActive()) {
                return;
            }

            GetSuperGraphDataResponse dataResponse = (GetSuperGraphDataResponse) response;
            if (dataResponse.getProjectId() != project.getId()) {
                return;
            }

            // A data response re-renders only if it was requested for this graph; one for another
            // graph in the same project is ignored.
            GetSuperGraphDataAction action = dataResponse.getGetSuperGraphDataAction();
            if (action == null || action.getWidgetId() != superGraph.getId()) {
                return;
            }

            superGraphRenderer.onWidgetBound(graphView, project, superGraph);
        } else if (response instanceof ProjectDectivatedResponse) {
            finish();
        } else if (response instanceof DeviceOfflineResponse) {
            DeviceOfflineResponse deviceOfflineResponse = (DeviceOfflineResponse) response;
            // Online and offline notices appear only for devices this graph targets, falling back
            // to a default name when the device name is empty.
            if (superGraph.hasTarget(deviceOfflineResponse.getDeviceId())) {
                String deviceName = project.getDevice(deviceOfflineResponse.getDeviceId()).getName();
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = getString(AppResources.StringResources.default_device_name);
                }

                showSnackbar(getString(AppResources.StringResources.error_format_device_offline, deviceName), Snackbar.LENGTH_LONG);
            }
        } else if (response instanceof DeviceOnlineResponse) {
            DeviceOnlineResponse deviceOnlineResponse = (DeviceOnlineResponse) response;
            if (superGraph.hasTarget(deviceOnlineResponse.getDeviceId())) {
                String deviceName = project.getDevice(deviceOnlineResponse.getDeviceId()).getName();
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = getString(AppResources.StringResources.default_device_name);
                }

                showSnackbar(getString(AppResources.StringResources.error_format_device_online, deviceName), Snackbar.LENGTH_LONG);
            }
        }
    }

    private void showSnackbar(String message, int length) {
        // An identical message already on screen is not shown again. A different message replaces
        // the stored text and shows a new snackbar anchored to the graph view.
        if (snackbar != null && snackbar.isShown() && message.equals(snackbarMessage)) {
            return;
        }
        snackbarMessage = message;
        snackbar = Snackbar.make(graphView, message, length);
        ThemeHelper.applySnackbarTheme(snackbar);
        snackbar.show();
    }

    @Override
    public void onPositive(String tag) {
        // The tag is the message resource id in decimal, and -1 means it did not parse. The staged
        // actions are sent in order and the entry is then removed, so a second answer sends
        // nothing.
        int requestCode = NumberParser.parseInt(tag, -1);
        if (requestCode != -1) {
            List<ServerAction> actions = pendingActionsByRequest.get(requestCode);
            if (actions != null) {
                for (ServerAction action : actions) {
                    sendServerAction(action);
                }
                pendingActionsByRequest.remove(requestCode);
            }
        }
    }

    @Override
    public void onNegative(String tag) {
        // Removing the entry drops the staged actions without sending them.
        int requestCode = NumberParser.parseInt(tag);
        if (requestCode != -1) {
            pendingActionsByRequest.remove(requestCode);
        }
    }
}
