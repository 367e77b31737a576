/*
 * Exercises the display widgets of project 1 (ids 400 to 410) through the real dashboard under
 * Robolectric. Each test follows the same path: it has the harness's server send values or
 * actions, waits with harness.until (which also runs the main looper) until the model widget in
 * project reflects them, then reads the rendered view found through view(). setUp signs up a fresh
 * account and opens the project screen; tearDown shuts the harness down so the next test starts
 * from nothing.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.appexport.widget.DashboardWidgetFactory;
import cc.zenbefen.appexport.widget.video.GraphView;
import cc.zenbefen.export.AppResources.IdResources;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.zenbefen.android.activity.SuperGraphActionsActivity;
import com.zenbefen.android.activity.SuperGraphFullscreenActivity;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.widget.VideoView;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.adapters.WidgetAdapter;
import com.zenbefen.android.widget.dashboard.controls.HistoryGraphWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;
import com.zenbefen.android.widget.dashboard.views.graph.HistoryGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.graph.bar.RealtimeBarChart;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;
import com.zenbefen.android.widget.pin.NumberEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Value displays, live / history / enhanced graphs, video and image, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DisplaysTest {

    private Harness harness;
    private ProjectActivity activity;
    /**
     * The same model objects the dashboard renders, so tests can poll widget values here while the
     * views update.
     */
    private Project project;
    /**
     * Not final: the live graph test swaps it for a reopened screen's dashboard, and view() then
     * searches that one.
     */
    private DashboardLayout dashboard;

    @Before
    public void setUp() throws Exception {
        // Created first because its constructor starts the server and binds the communication
        // service that signUp relies on.
        harness = new Harness();
        activity = harness.signUp("displays@example.com");
        // Read only after signUp returns, since signUp waits until the sign-up screen has started
        // the project screen.
        project = ((App) RuntimeEnvironment.getApplication()).getProject(1);
        dashboard = (DashboardLayout) activity.findViewById(IdResources.layout_dashboard);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the service, stops the server and restores System.out, which the Harness
        // constructor replaced.
        harness.stop();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int widgetId, int viewId) {
        // Looks up the widget's view on the current dashboard, then the child with the given id;
        // the unchecked cast lets a caller choose the type, as in this.<GaugeView>view(...).
        return (T) dashboard.findWidgetView(project.getWidget(widgetId)).findViewById(viewId);
    }

    /** Value display family: labeled value (with its format), gauge, LCD, level and vertical level. */
    @Test
    public void displaysShowValuesFromHardware() {
        harness.server.command("1-0 vw 40 55");
        harness.server.command("1-0 vw 42 30");
        harness.server.command("1-0 vw 43 7.456");
        harness.server.command("1-0 vw 44 8");
        harness.server.command("1-0 vw 45 40");
        harness.server.command("1-0 vw 46 75");
        // Widget 405 receives the last value sent (75); the test relies on the earlier values
        // having been handled by the time it does.
        harness.until(() -> "75".equals(((OnePinWidget) project.getWidget(405)).getValue()));

        WidgetValueLayout labeled = (WidgetValueLayout) dashboard.findWidgetView(project.getWidget(400));
        // The labeled display appends its format's unit, so 55 is shown as "55 %".
        assertEquals("55 %", labeled.getValueView().getText().toString());
        // The gauge's progress is the raw value 30, compared with zero tolerance.
        assertEquals(30f, this.<GaugeView>view(402, IdResources.gauge).getProgress(), 0f);
        // simple mode: line 1 shows pin 0 with its format's precision, line 2 pin 1
        char[][] lcd = ReflectionHelpers.getField(view(403, IdResources.lcd), "cells");
        // The cell rows are padded, hence trim; 7.456 is rounded to the format's two decimals,
        // giving 7.46.
        assertEquals("pH 7.46", new String(lcd[0]).trim());
        assertEquals("O2 8 mg/l", new String(lcd[1]).trim());
        assertEquals(40f, this.<LevelView>view(404, IdResources.level).getProgress(), 0f);
        // Each level's progress equals the value it received: 40 for widget 404, 75 for widget
        // 405.
        assertEquals(75f, this.<LevelView>view(405, IdResources.level).getProgress(), 0f);
        // the levels fill their widgets: each level ends where its widget ends
        for (int id : new int[]{404, 405}) {
            // getBottom is relative to the parent, so it matches the widget view's height only
            // when nothing is left below the level.
            assertEquals(dashboard.findWidgetView(project.getWidget(id)).getHeight(), view(id, IdResources.level).getBottom());
        }
    }

    @Test
    public void liveGraphDrawsPointsFromHardware() {
        Graph graph = (Graph) project.getWidget(406);
        harness.server.command("1-0 vw 47 10");
        harness.server.command("1-0 vw 47 20");
        // Waits until both values are in the model's data set, one point per value.
        harness.until(() -> graph.getDataSet().get().size() == 2);

        RealtimeBarChart chart = view(406, IdResources.graph_bar);
        assertEquals(2, chart.getData().getYValCount());
        // Both points reached the chart, and the larger of them (20) is its maximum.
        assertEquals(20f, chart.getData().getYMax(), 0f);

        // opened again, the dashboard shows the points that the server keeps for the pin: their mean per hour
        dashboard = (DashboardLayout) Robolectric.buildActivity(ProjectActivity.class,
                new Intent(activity, ProjectActivity.class).putExtra("projectId", 1)).setup().get()
                .findViewById(IdResources.layout_dashboard);
        // view() now searches the reopened dashboard, because the field was just reassigned.
        RealtimeBarChart reopened = view(406, IdResources.graph_bar);
        // The reopened chart loads its points asynchronously, so the test waits until it has any.
        harness.until(() -> reopened.getData().getYValCount() > 0);
        // 15, or 20 where an hour began between the two values
        float mean = reopened.getData().getYMax();
        // Both values in one hour give (10 + 20) / 2 = 15; split across an hour boundary, the
        // highest hourly mean is 20. The message shows the actual mean on failure.
        assertTrue(String.valueOf(mean), mean == 15f || mean == 20f);

        // a value whose time stamp is not a number reaches the widget but adds no point
        int points = graph.getDataSet().get().size();
        harness.server.command("1-0 vw 47 30 abc");
        // The widget's value joins the value and the extra token with a NUL character, as
        // "30\0abc" shows.
        harness.until(() -> "30\0abc".equals(graph.getValue()));
        // The point count taken before the command is unchanged.
        assertEquals(points, graph.getDataSet().get().size());
    }

    /** The history graph loads the server's stored points for its period, clears them and asks for an export. */
    @Test
    public void historyGraphLoadsClearsAndExportsServerData() {
        HistoryGraph graph = (HistoryGraph) project.getWidget(407);
        // Waiting for the first, empty load means the 7.5 sent next is picked up only by the load
        // that the period change triggers.
        harness.until(() -> HistoryGraph.NO_DATA.equals(graph.getValue())); // the first load found nothing
        harness.server.command("1-0 vw 48 7.5");

        HistoryGraphPeriodPickerView picker = view(407, IdResources.period_picker);
        // Calls the picker's listener directly rather than tapping a period; selecting a period
        // starts a new load.
        picker.getOnGraphPeriodSelectedListener().onPeriodSelected(picker, GraphPeriod.SIX_HOURS);
        LineChart chart = view(407, IdResources.graph);
        harness.until(() -> chart.getData().getDataSetCount() == 1);
        assertEquals(1, chart.getData().getYValCount());
        // One stored point, whose value 7.5 is also the chart's maximum.
        assertEquals(7.5f, chart.getData().getYMax(), 0f);

        view(407, IdResources.action_clear_history).performClick();
        confirm(activity, "alert_confirm");
        harness.until(() -> graph.getGraphData(0) == null);
        // Once cleared, the graph has no data for index 0 and reports NO_DATA again.
        assertEquals(HistoryGraph.NO_DATA, graph.getValue());

        view(407, IdResources.action_export_data).performClick();
        confirm(activity, "alert_confirm");
        // The export request is seen as the server's most recent action, which carries the widget
        // id 407.
        harness.until(() -> "28 1-0 407".equals(harness.server.lastAction()));
    }

    /** Confirms the screen's open confirmation dialog. */
    private void confirm(FragmentActivity screen, String tag) {
        // The dialog is added through a fragment transaction that commits on the main looper, so
        // it may not exist yet.
        harness.until(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Pressing the positive button of the MaterialDialog behind the fragment confirms it; both
        // screens pass their own tag.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The enhanced graph loads the points the server keeps for a period; its actions screen clears them on the
     * server and asks for an export; the full-screen graph opens on it.
     */
    @Test
    public void enhancedGraphLoadsClearsAndExportsServerData() {
        SuperGraph graph = (SuperGraph) project.getWidget(408);
        // isOnLoading turning false marks the end of the first, empty load, so the value sent next
        // is seen only by the period load.
        harness.until(() -> !graph.isOnLoading()); // the first load found nothing
        harness.server.command("1-0 vw 49 4");

        SuperGraphPeriodPickerView picker = view(408, IdResources.period_picker);
        picker.getOnGraphPeriodSelectedListener().onGraphPeriodSelected(picker, GraphPeriod.SIX_HOURS);
        // The first data stream receives the single stored value 4.
        harness.until(() -> graph.getDataStreams().get(0).getValues().size() == 1);
        assertEquals(4f, graph.getDataStreams().get(0).getValues().get(0).y, 0f);

        view(408, IdResources.action_more).performClick();
        // Robolectric only records the start, so the actions screen is built from that intent by
        // hand.
        Intent actionsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuperGraphActionsActivity.class.getName(), actionsIntent.getComponent().getClassName());
        SuperGraphActionsActivity actions = Robolectric.buildActivity(SuperGraphActionsActivity.class, actionsIntent).setup().get();
        // the first editor is the second stream's (the first asks for no delta); leaving it keeps its delta
        NumberEditText delta = actions.findViewById(IdResources.edit_delta_1);
        // Field edit_delta_1 belongs to the second stream, as the comment above explains, and is
        // prefilled with its delta of 2.5.
        assertEquals("2.5", delta.getText().toString());
        delta.requestFocus();
        // Gaining and then losing focus triggers the editor's handling on leave, which must leave
        // the delta at 2.5.
        delta.clearFocus();
        assertEquals(2.5f, graph.getDataStreams().get(1).getDelta(), 0f);
        actions.findViewById(IdResources.action_export_data).performClick();
        confirm(actions, "export");
        // The expected action text differs from the history graph's in its middle token ("1"
        // against "1-0").
        harness.until(() -> "28 1 408".equals(harness.server.lastAction()));

        actions.findViewById(IdResources.action_clear_history).performClick();
        confirm(actions, "clear");
        // Clearing empties the first stream's local values.
        harness.until(() -> graph.getDataStreams().get(0).getValues().isEmpty());
        picker.getOnGraphPeriodSelectedListener().onGraphPeriodSelected(picker, GraphPeriod.ONE_HOUR);
        harness.until(() -> !graph.isOnLoading());
        // A later load for another period still finds nothing, which shows the clear reached the
        // server as well as the local list.
        assertTrue(graph.getDataStreams().get(0).getValues().isEmpty());

        view(408, IdResources.action_fullscreen).performClick();
        Intent fullscreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuperGraphFullscreenActivity.class.getName(), fullscreen.getComponent().getClassName());
        // The full-screen activity, built from the recorded intent, must contain a graph view.
        assertNotNull(Robolectric.buildActivity(SuperGraphFullscreenActivity.class, fullscreen).setup().get()
                .findViewById(IdResources.graph));
    }

    /** A stream url (rtsp) plays in the video widget; a url of another scheme shows the set-up prompt instead. */
    @Test
    public void videoPlaysStreamUrlsOnly() {
        VideoView video = view(409, IdResources.videoview);
        assertEquals(Uri.parse("rtsp://127.0.0.1/cam"), video.getVideoUri());
        // The rtsp url configured for widget 409 is loaded and the player is visible.
        assertEquals(View.VISIBLE, video.getVisibility());

        ((Video) project.getWidget(409)).setUrl("ftp://127.0.0.1/cam");
        // Changing the model alone does not update the screen; refreshWidget binds the widget's
        // view again.
        dashboard.refreshWidget(409);
        TextView message = view(409, IdResources.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.prompt_video_setup), message.getText().toString());
        // The player becomes INVISIBLE, not GONE, while the set-up prompt is shown.
        assertEquals(View.INVISIBLE, video.getVisibility());
    }

    /** The image widget loads a url through Picasso (here a local file). */
    @Test
    public void imageLoadsFromUrl() throws Exception {
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        // A 4 by 3 bitmap written as PNG into the temporary file serves as the image to load.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((Image) project.getWidget(410)).setImageId("file://" + file.getAbsolutePath());
        dashboard.refreshWidget(410);
        ImageView image = view(410, IdResources.image);
        // Picasso batches its results for 200 ms of the (paused) clock before it hands them to the main thread
        harness.until(() -> {
            // Each pass advances the paused main clock by 100 ms, so the 200 ms batch is delivered
            // after about two passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        // A width of 4 shows that the drawable was decoded from the written file.
        assertEquals(4, image.getDrawable().getIntrinsicWidth());
    }

    /** While the enhanced graph shows its live period, values from hardware are added to it. */
    @Test
    public void enhancedGraphShowsLiveValuesFromHardware() {
        SuperGraph graph = (SuperGraph) project.getWidget(408);
        SuperGraphPeriodPickerView picker = view(408, IdResources.period_picker);
        // Selecting the live period puts the graph in the mode where incoming values are appended.
        picker.getOnGraphPeriodSelectedListener().onGraphPeriodSelected(picker, GraphPeriod.LIVE);

        harness.server.command("1-0 vw 49 12");
        harness.until(() -> graph.getDataStreams().get(0).getValues().size() == 1);
        assertEquals(12f, graph.getDataStreams().get(0).getValues().get(0).y, 0f);
        // The value is also held in the stream's live list, exactly once.
        assertEquals(1, graph.getDataStreams().get(0).getLiveValues().size());
    }

    /** Graph, history graph and one-axis joystick are unsupported types: shown only because the app turns the check off. */
    @Test
    public void unsupportedGraphTypesShowOnlyWithoutTheSupportCheck() {
        // A new factory from create applies the support check, unlike the one the dashboard uses.
        DashboardWidgetFactory checked = DashboardWidgetFactory.create((App) RuntimeEnvironment.getApplication());
        WidgetAdapter notSupported = checked.getAdapterForType(WidgetType.NOT_SUPPORTED);
        // assertSame checks identity: each unsupported type maps to the single not-supported
        // adapter instance.
        assertSame(notSupported, checked.getAdapterForType(WidgetType.GRAPH));
        assertSame(notSupported, checked.getAdapterForType(WidgetType.LOGGER));
        assertSame(notSupported, checked.getAdapterForType(WidgetType.ONE_AXIS_JOYSTICK));

        // The dashboard still has real adapters for these types, which shows that its factory
        // skips the check.
        assertTrue(dashboard.getWidgetAdapter(WidgetType.GRAPH) instanceof GraphView);
        assertTrue(dashboard.getWidgetAdapter(WidgetType.LOGGER) instanceof HistoryGraphWidget);
    }
}
