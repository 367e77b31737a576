/*
 * Signs up a user in each test, waits until project 1 is active, then works the dashboard's
 * controls and checks the pin writes the harness prints, such as "pin write 1-0 vw 83 1", or the
 * widget the server stores. view polls until the dashboard has laid out a widget's view, looking
 * in the project projectId names; pick chooses a row on the wheel of a bottom sheet and closes it;
 * touch sends a single synthetic touch event. The device selector test alone switches to project 3
 * and builds a dashboard for it.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.AppResources;

import com.zenbefen.android.activity.TimeInputSetTimeActivity;
import com.zenbefen.android.activity.TimerActivity;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Controls: joystick, segmented control, number and text input, terminal, player, menu, time input, timer, table and
 * device selector, each writing to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Used both to sign up and to look up the server's stored widget in the timer test.
     */
    private static final String EMAIL = "controls@example.com";

    private Harness harness;
    private ProjectActivity dashboard;
    /**
     * Read by view; only the device selector test changes it.
     */
    private int projectId = 1;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
        dashboard = harness.signUp(EMAIL);
        // Controls on a stopped project do not open their pickers, as the last test shows, so each
        // test waits for the project to start.
        harness.until(() -> app().getProject(1).isActive());
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The view of the widget with this id, once the dashboard has laid it out. */
    private View view(int widgetId) {
        Widget widget = app().getProject(projectId).getWidget(widgetId);
        DashboardLayout layout = (DashboardLayout) dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        View[] found = new View[1];
        // The one-element array lets the lambda hand the found view back out.
        harness.until(() -> (found[0] = layout.findWidgetView(widget)) != null);
        return found[0];
    }

    /** Picks a wheel row in the bottom sheet shown under this tag and closes it. */
    private void pick(String tag, int row) {
        DialogFragment[] sheet = new DialogFragment[1];
        // Waits for the dialog as well as the fragment, since the dialog is made after the
        // fragment is added.
        harness.until(() -> (sheet[0] = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && sheet[0].getDialog() != null);
        WheelView wheel = sheet[0].getDialog().findViewById(R.id.wheel);
        wheel.setCurrentItem(row);
        sheet[0].getDialog().findViewById(R.id.action_close).performClick();
    }

    /** The field's line of text fits within the field, inside its padding. */
    private void assertTextWhole(TextView field) {
        harness.until(() -> field.getLayout() != null);
        // The text's layout height must not exceed the field's height less its top and bottom
        // padding.
        assertTrue(field.getLayout().getHeight() <= field.getHeight() - field.getTotalPaddingTop() - field.getTotalPaddingBottom());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void joystickWritesBothAxesAndReturnsToCentre() {
        View joystick = view(300).findViewById(R.id.joystick);
        harness.until(() -> joystick.getWidth() > 0);
        // Touching the top-right corner drives both axes to 255; the release later writes the
        // centre value 128 on both.
        touch(joystick, MotionEvent.ACTION_DOWN, joystick.getWidth(), 0);
        harness.untilPrinted("pin write 1-0 vw 80 255");
        harness.untilPrinted("pin write 1-0 vw 81 255");
        touch(joystick, MotionEvent.ACTION_UP, joystick.getWidth(), 0);
        // the release comes within the widget's write frequency: it is held back and sent once that has passed
        harness.until(() -> {
            // Advances the main looper's clock in 100 ms steps so the held-back release is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return harness.printed().contains("pin write 1-0 vw 80 128")
                    && harness.printed().contains("pin write 1-0 vw 81 128");
        });
    }

    @Test
    public void inputsWriteTheirValues() {
        ((ViewGroup) view(301).findViewById(R.id.segmented_layout)).getChildAt(2).performClick();
        harness.untilPrinted("pin write 1-0 vw 82 3");

        view(302).findViewById(R.id.button_plus).performClick();
        harness.untilPrinted("pin write 1-0 vw 83 1");
        assertTextWhole(view(302).findViewById(R.id.input));

        EditText text = view(303).findViewById(R.id.input);
        text.setText("hello");
        // Done on the keyboard action is what sends the typed text.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        harness.untilPrinted("pin write 1-0 vw 84 hello");
        assertTextWhole(text);

        ImageView play = view(304).findViewById(R.id.action_playpause);
        play.performClick();
        harness.untilPrinted("pin write 1-0 vw 85 play");
        // the player's buttons show their icons at no less than half their size
        assertTrue(play.getHeight() >= play.getDrawable().getIntrinsicHeight() / 2);

        View terminal = view(305);
        EditText line = terminal.findViewById(R.id.terminal_input);
        line.setText("status");
        line.onEditorAction(EditorInfo.IME_ACTION_SEND);
        harness.untilPrinted("pin write 1-0 vw 86 status");
        // The terminal echoes each sent line after "> " with a newline.
        assertEquals("> status\n", ((TextView) terminal.findViewById(R.id.terminal_output)).getText().toString());
    }

    @Test
    public void numberInputStaysWithinItsRange() {
        View input = view(302);
        harness.server.command("1-0 vw 83 10");
        // Waits for the model to take the server's 10 before clicking plus.
        harness.until(() -> "10".equals(((OnePinWidget) app().getProject(1).getWidget(302)).getValue()));
        input.findViewById(R.id.button_plus).performClick();
        // Plus at 10 writes 10 again, so 10 is the top of the range.
        harness.untilPrinted("pin write 1-0 vw 83 10");
        // a typed value past the range is clamped when Done writes it, so minus steps down from the max
        EditText field = input.findViewById(R.id.input);
        field.setText("12");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.findViewById(R.id.button_minus).performClick();
        harness.untilPrinted("pin write 1-0 vw 83 9");
        // The typed 12 is never written as it stands.
        assertFalse(harness.printed().contains("pin write 1-0 vw 83 12"));
    }

    @Test
    public void menuWritesTheChosenItem() {
        view(306).performClick();
        // Row 1 is the second wheel row, and the menu writes 2 for it.
        pick("menu", 1);
        harness.untilPrinted("pin write 1-0 vw 87 2");
        assertEquals("Night", ((WidgetValueLayout) view(306)).getValueView().getText().toString());
    }

    @Test
    public void deviceSelectorTellsTheServerTheChosenDevice() {
        // project 3 has two devices for its selector
        projectId = 3;
        // A second dashboard opened on project 3 through the "projectId" extra.
        dashboard = Robolectric.buildActivity(ProjectActivity.class, new Intent(app(), ProjectActivity.class)
                .putExtra("projectId", 3)).setup().get();
        harness.until(() -> app().getProject(3).isActive());
        view(309).performClick();
        pick("devices", 1);
        // The line names project 3, widget 309 and the chosen row 1.
        harness.untilPrinted("selector update 3 309 1");
        assertEquals("Fan", ((WidgetValueLayout) view(309)).getValueView().getText().toString());
    }

    @Test
    public void timeInputWritesItsSchedule() {
        view(307).performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        TimeInputSetTimeActivity screen = Robolectric.buildActivity(TimeInputSetTimeActivity.class, opened).setup().get();
        screen.onTimeSet(new Time(7, 30, 0), "start");
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        // 7:30 is 7 × 3600 + 30 × 60 = 27000 seconds; the expected line ends in a space after it.
        harness.untilPrinted("pin write 1-0 vw 88 27000 ");
    }

    @Test
    public void timerSavesItsTimesOnTheServer() {
        view(308).performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        TimerActivity screen = Robolectric.buildActivity(TimerActivity.class, opened).setup().get();
        Time start = new Time(8, 0, 0);
        screen.onTimeSet(start, "start");
        screen.onBackPressed();
        // Hands the timer screen's result back to the dashboard as if that screen had returned to
        // it.
        shadowOf(dashboard).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Polls the server's stored copy of widget 308 until its startTime is 8:00 in UTC seconds.
        harness.until(() -> harness.storedWidget(EMAIL, 308).get("startTime").getAsInt() == start.toSecondsInUTC());
    }

    @Test
    public void tableShowsRowsFromHardwareAndWritesSelection() {
        View table = view(310);
        harness.server.command("1-0 vw 90 add 7 Kitchen 21");
        RecyclerView rows = table.findViewById(R.id.table);
        // A row added by the server's command is shown in the table.
        harness.until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // rows added by hardware start selected, so a tap deselects
        harness.untilPrinted("pin write 1-0 vw 90 deselect 7");
    }

    @Test
    public void pickersStayClosedWhileTheProjectIsStopped() {
        // The empty loop discards the intents the dashboard started on opening, so the final check
        // sees only what the clicks started.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard started on opening
        }
        app().getProject(1).setActive(false);
        view(306).performClick();
        view(307).performClick();
        // Runs posted work so a dialog or activity the clicks might post would show before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("menu"));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
