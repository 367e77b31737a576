/*
 * Robolectric tests that sign up through the shared harness, open a project's dashboard and check
 * it against a test server: which widgets show, project activation, values and properties that
 * hardware sends, and the pin writes that controls print. The helpers build on one another. view
 * waits until a widget is laid out, tap and drag turn shares of that size into touch events, and
 * untilPrinted polls the server's printed output while advancing the main looper's clock.
 * OtherPhone opens a second socket to the same server, so the tests can change server state behind
 * the app's back.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.socione.R;
import cc.zenbefen.export.AppResources;

import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.util.SslContextFactory;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.button.ButtonWidgetLayout;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.slider.HorizontalSliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** The dashboard, project activation, values from hardware, and the controls that write pins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * A fresh harness for each test, built in setUp and stopped in tearDown, so that no server
     * state or output carries over between tests.
     */
    private Harness harness;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /**
     * The Robolectric application, cast to the app's own class so that projects and widgets can be
     * read from its model.
     */
    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Waits for the line, with the main looper's clock keeping up with the time that passes. */
    private void untilPrinted(String line) {
        // Each poll idles the main looper for 20 ms of fake time, so posts delayed by the app
        // (throttles, a push button's release) run while the test waits.
        harness.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The trailing newline anchors the match at the end of a line, so waiting for "vw 2
            // 20" does not pass on a printed "vw 2 200".
            return harness.printed().contains(line + "\n");
        });
    }

    /** The view of the widget, once the dashboard has laid it out. */
    private View view(ProjectActivity dashboard, int projectId, int widgetId) {
        // The widget comes from the app's model, and the layout maps it to its view.
        Widget widget = app().getProject(projectId).getWidget(widgetId);
        DashboardLayout layout = (DashboardLayout) dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        // The one-element array lets the polling lambda hand the found view back out.
        View[] found = new View[1];
        // A view that exists but has width 0 is not laid out yet, and tap and drag would compute
        // every coordinate as 0 on it.
        harness.until(() -> (found[0] = layout.findWidgetView(widget)) != null && found[0].getWidth() > 0);
        return found[0];
    }

    /** Touches the view down and up at the given share of its width and height. */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The shares scale to pixels: a view 200 px wide with x = 0.5 is touched at px 100.
        float px = view.getWidth() * x;
        float py = view.getHeight() * y;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, px, py, 0);
        // Both events go straight to the view, with the up 10 ms after the down, so no looper has
        // to run between them.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** Touches the view down at one share of its width, moves to another and lets go there, at the given share of its height. */
    private void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        float py = view.getHeight() * y;
        // The move and the up come 10 and 20 ms after the down, all at the same height; only x
        // changes, so a horizontal control sees a single slide.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * fromX, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, view.getWidth() * toX, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, view.getWidth() * toX, py, 0));
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text contains the
     * given text, the root included, or null when none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the dashboard

    @Test
    public void dashboardShowsTheProjectWidgets() {
        ProjectActivity dashboard = harness.signUp("dash@example.com");
        // Every listed widget of project 1 must get a laid-out view, and view fails by timing out,
        // not by returning null.
        for (int id : new int[]{1, 2, 3, 200, 201, 202, 203, 204, 205}) {
            assertNotNull("widget " + id, view(dashboard, 1, id));
        }
        // The scroll check runs only after the project is active.
        harness.until(() -> app().getProject(1).isActive());
        DashboardLayout layout = (DashboardLayout) dashboard.findViewById(AppResources.IdResources.layout_dashboard);
        // The layout's first child is the scrolling container, and it must sit at offset 0 once
        // the dashboard opens.
        assertEquals("scrolled to the top", 0, layout.getChildAt(0).getScrollY());
    }

    @Test
    public void tabsShowTheirOwnWidgetsAndTheScreenStaysOn() {
        harness.signUp("tabs@example.com");
        // Project 2 opens in its own activity through the projectId extra, as the dashboard would
        // be launched for it.
        Intent intent = new Intent(app(), ProjectActivity.class).putExtra("projectId", 2);
        ProjectActivity office = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        assertEquals("Office", office.getTitle().toString());
        // The keep-screen-on window flag must be set on the dashboard's window.
        assertTrue((office.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        DashboardLayout layout = (DashboardLayout) office.findViewById(AppResources.IdResources.layout_dashboard);
        assertNotNull(view(office, 2, 2));
        // Widget 3 sits on a tab not yet shown, so the layout has no view for it.
        assertNull(layout.findWidgetView(app().getProject(2).getWidget(3)));

        ((TabLayout) view(office, 2, 1)).getTabAt(1).select();
        assertNotNull(view(office, 2, 3));
        assertNull(layout.findWidgetView(app().getProject(2).getWidget(2)));
    }

    @Test
    public void deviceOnlineAndOfflineShowAMessage() {
        ProjectActivity dashboard = harness.signUp("online@example.com");
        View root = dashboard.getWindow().getDecorView();
        // The server command takes the device as "project-device", here device 0 of project 1,
        // followed by the event.
        harness.server.command("1-0 online");
        harness.until(() -> findText(root, "Lamp is online") != null);
        harness.server.command("1-0 offline");
        harness.until(() -> findText(root, "Lamp went offline") != null);
    }

    // ------------------------------------------------------------------ activation

    /** A second client of the same account, speaking the protocol: frames [cmd][msgId u16][len u32][body]. */
    private static final class OtherPhone implements AutoCloseable {
        /**
         * Plain socket streams, with no app code in between, so the test controls every byte sent.
         */
        private final Socket socket;
        private final DataOutputStream out;
        private final DataInputStream in;

        OtherPhone(int port) throws Exception {
            socket = SslContextFactory.create(app().getResources(), "127.0.0.1").sslContext.getSocketFactory()
                    .createSocket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        /** Sends the command and returns the status code of its reply. */
        int send(int command, String... fields) throws IOException {
            // Fields are joined by NUL bytes in UTF-8: send(8, "1") gives a one-byte body and an
            // 8-byte frame (1 + 2 + 4 + 1).
            byte[] body = String.join("\0", fields).getBytes(StandardCharsets.UTF_8);
            out.writeByte(command);
            // The message id is always 1, as one request waits for its reply before the next is
            // sent.
            out.writeShort(1);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            // The reply's command byte and message id are read and dropped; the int after them is
            // returned as the status code.
            in.readUnsignedByte();
            in.readUnsignedShort();
            return in.readInt();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void writeAfterTheServerLostTheActivationActivatesAgain() throws Exception {
        ProjectActivity dashboard = harness.signUp("active@example.com");
        View button = view(dashboard, 1, 1);
        // the account's other phone deactivates the project, so the server refuses the next write (code 8)
        try (OtherPhone other = new OtherPhone(harness.server.getPort())) {
            // Command 2 with the account's email and hashed password must be accepted (200) before
            // command 8 on project 1 is.
            assertEquals(200, other.send(2, "active@example.com", PasswordUtils.hashPassword("secret12", "active@example.com")));
            assertEquals(200, other.send(8, "1"));
        }
        // The tap comes after the other phone has closed, so the app's write meets the refusal and
        // must activate the project again before the write is printed.
        tap(((ButtonWidgetLayout) button).getButtonStateView(), 0.5f, 0.5f);
        untilPrinted("pin write 1-0 vw 1 1");
    }

    @Test
    public void valuesKeptOnTheServerComeWithTheSyncAtLogIn() throws Exception {
        // the account comes from another phone, and hardware sends a value before this app logs in
        try (OtherPhone other = new OtherPhone(harness.server.getPort())) {
            // Command 1 with credentials and "app" makes the account on the server, so this app
            // only logs in and never signs up.
            assertEquals(200, other.send(1, "sync@example.com", PasswordUtils.hashPassword("secret12", "sync@example.com"), "app"));
        }
        // The value is sent before any login, so it can reach the app only through the sync at
        // log-in.
        harness.server.command("1-0 vw 3 42");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText("sync@example.com");
        ((EditText) login.findViewById(R.id.edit_psw)).setText("secret12");
        // The login button's click starts the login; a started activity is taken as the sign that
        // it finished.
        login.findViewById(R.id.login_button).performClick();
        Intent[] opened = new Intent[1];
        harness.until(() -> (opened[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The model is checked, not a view, as no dashboard is built here.
        OnePinWidget display = (OnePinWidget) app().getProject(1).getWidget(3);
        harness.until(() -> "42".equals(display.getValue()));
    }

    // ------------------------------------------------------------------ values from hardware

    @Test
    public void valuesFromHardwareReachTheWidgetsOfTheirPinAndTarget() {
        ProjectActivity dashboard = harness.signUp("bob@example.com");
        View display = view(dashboard, 1, 3);
        View button = ((ButtonWidgetLayout) view(dashboard, 1, 1)).getButtonStateView();
        HorizontalSliderView slider = (HorizontalSliderView) view(dashboard, 1, 2).findViewById(AppResources.IdResources.seek);
        RGBView merged = (RGBView) view(dashboard, 1, 204).findViewById(AppResources.IdResources.select_color);
        RGBView split = (RGBView) view(dashboard, 1, 205).findViewById(AppResources.IdResources.select_color);
        harness.server.command("1-0 vw 3 42");
        // The other device and the digital pin both use pin 3, and the assertion below, that
        // widget 3 holds "42", shows that neither reached it.
        harness.server.command("1-1 vw 3 7"); // another device
        harness.server.command("1-0 dw 3 8"); // a digital pin
        harness.server.command("1-0 vw 1 1");
        harness.server.command("1-0 vw 2 200");
        // One write carrying three values feeds the merged RGB widget, and pins 25, 26 and 27 each
        // carry one channel of the split one.
        harness.server.command("1-0 vw 24 40 50 60");
        harness.server.command("1-0 vw 25 10");
        harness.server.command("1-0 vw 26 20");
        harness.server.command("1-0 vw 27 30");
        // All four controls are waited on together, as each value arrives on its own.
        harness.until(() -> button.isSelected() && slider.getProgress() == 200f
                && merged.getColor() == Color.rgb(40, 50, 60) && split.getColor() == Color.rgb(10, 20, 30));
        assertEquals("42", ((OnePinWidget) app().getProject(1).getWidget(3)).getValue());
        // The value must show in the widget's view as well as in its model.
        assertNotNull(findText(display, "42"));
    }

    @Test
    public void propertyFromHardwareReachesTheWidgetView() {
        ProjectActivity dashboard = harness.signUp("property@example.com");
        View view = view(dashboard, 1, 3);
        // A property event names the pin, the property and the new value; the label text must show
        // up somewhere in widget 3's view.
        harness.server.command("1-0 property 3 label Outside");
        harness.until(() -> findText(view, "Outside") != null);
    }

    // ------------------------------------------------------------------ controls

    @Test
    public void buttonsWriteTheirPins() {
        ProjectActivity dashboard = harness.signUp("button@example.com");
        // The button's state view, not the whole widget layout, takes the touches.
        View button = ((ButtonWidgetLayout) view(dashboard, 1, 1)).getButtonStateView();
        // A switch button: the first tap writes 1 and the second writes 0.
        tap(button, 0.5f, 0.5f);
        untilPrinted("pin write 1-0 vw 1 1");
        tap(button, 0.5f, 0.5f);
        untilPrinted("pin write 1-0 vw 1 0");
        // a push button writes high while pressed and low once let go
        tap(view(dashboard, 1, 200), 0.5f, 0.5f);
        // Both writes come from one tap, so the low one is only printed as untilPrinted advances
        // the looper clock.
        untilPrinted("pin write 1-0 vw 20 1");
        untilPrinted("pin write 1-0 vw 20 0");
    }

    @Test
    public void sliderWritesItsValueOnRelease() {
        ProjectActivity dashboard = harness.signUp("slider@example.com");
        // A tap at the middle of the dimmer's seek bar sets a value and releases it at once.
        tap(view(dashboard, 1, 2).findViewById(AppResources.IdResources.seek), 0.5f, 0.5f);
        OnePinWidget model = (OnePinWidget) app().getProject(1).getWidget(2);
        // The expected line is built from the model's value after the tap, so the test holds
        // whatever value the middle of the bar maps to.
        untilPrinted("pin write 1-0 vw 2 " + model.getValue());
    }

    @Test
    public void sliderWritesWhileMovingAtMostOncePerItsFrequency() {
        ProjectActivity dashboard = harness.signUp("throttle@example.com");
        // the vertical slider's header draws its label at its left; it holds no value, which is in its own view
        View header = view(dashboard, 1, 201).findViewById(AppResources.IdResources.header);
        // The header is drawn into an ARGB bitmap, and any pixel other than transparent 0 in its
        // left half counts as drawn.
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(drawn));
        // Only the left half is read: with a header 101 px wide, that is 50 columns, with the row
        // stride of getPixels also 50.
        int[] left = new int[header.getWidth() / 2 * header.getHeight()];
        drawn.getPixels(left, 0, header.getWidth() / 2, 0, 0, header.getWidth() / 2, header.getHeight());
        assertTrue(Arrays.stream(left).anyMatch(pixel -> pixel != 0));
        View seek = view(dashboard, 1, 201).findViewById(AppResources.IdResources.seek);
        OnePinWidget slider = (OnePinWidget) app().getProject(1).getWidget(201);
        // Three taps at 20 %, 50 % and 80 % of the height, with no looper time between them, so
        // all three fall inside one throttle window.
        tap(seek, 0.5f, 0.2f);
        String first = slider.getValue();
        tap(seek, 0.5f, 0.5f);
        String second = slider.getValue();
        tap(seek, 0.5f, 0.8f);
        // The model's value is read after each tap, so each string is the value that tap set.
        String last = slider.getValue();
        untilPrinted("pin write 1-0 vw 21 " + first);
        untilPrinted("pin write 1-0 vw 21 " + last);
        // The first value goes out at once and the last after the window, so the middle value must
        // never be printed.
        assertFalse(harness.printed().contains("pin write 1-0 vw 21 " + second + "\n"));
        // the display on the same pin shows what the slider wrote
        assertEquals(last, ((OnePinWidget) app().getProject(1).getWidget(206)).getValue());
        // the dimmer's write on release, just after the held value went out, does not keep back the next held value
        tap(view(dashboard, 1, 2).findViewById(AppResources.IdResources.seek), 0.5f, 0.5f);
        // After the dimmer's release write, the vertical slider, tapped back to the middle value,
        // must be printed again, and the dimmer's write must not hold it back.
        tap(seek, 0.5f, 0.5f);
        untilPrinted("pin write 1-0 vw 21 " + second);
    }

    @Test
    public void stepsWriteTheirPins() {
        ProjectActivity dashboard = harness.signUp("step@example.com");
        View plus = view(dashboard, 1, 202).findViewById(AppResources.IdResources.button_plus);
        // Two clicks on the plus button print 2 and then 4, so each click steps the value by 2
        // from 0.
        plus.performClick();
        plus.performClick();
        untilPrinted("pin write 1-0 vw 22 2");
        untilPrinted("pin write 1-0 vw 22 4");
        // the vertical step stops at its minimum
        view(dashboard, 1, 203).findViewById(AppResources.IdResources.button_minus).performClick();
        untilPrinted("pin write 1-0 vw 23 0");
    }

    @Test
    public void rgbWritesMergedOrSplit() {
        ProjectActivity dashboard = harness.signUp("rgb@example.com");
        // The merged RGB widget shows its label text.
        assertNotNull(findText(view(dashboard, 1, 204), "Strip"));
        // sending on release, the strip writes only the colour where the finger lifts
        drag(view(dashboard, 1, 204).findViewById(AppResources.IdResources.select_color), 0f, 1f, 0.5f);
        untilPrinted("pin write 1-0 vw 24 255 0 0");
        // A colour crossed during the drag must not be written, as only the lift point counts.
        assertFalse(harness.printed().contains("pin write 1-0 vw 24 0 255 255\n"));
        // A tap at the right edge of the split widget writes one channel to each of pins 25, 26
        // and 27.
        tap(view(dashboard, 1, 205).findViewById(AppResources.IdResources.select_color), 1f, 0.5f);
        untilPrinted("pin write 1-0 vw 25 255");
        untilPrinted("pin write 1-0 vw 26 0");
        untilPrinted("pin write 1-0 vw 27 0");
    }
}
