/*
 * Runs an interactive session as a JUnit test. run() builds a Harness and starts a StandInDevice
 * on port 8080 that shares the harness's server, then draws the start screen, signs up and draws
 * the dashboard. A reader thread then moves standard-input lines into a queue. The main thread
 * takes each line, passes it to harness.server.command, lets harness.until run for half a second,
 * redraws and prints. An empty line ends the loop, and harness.stop() runs last.
 */
package cc.zenbefen.appexport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.StartActivity;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import standin.server.StandInDevice;

/**
 * The start: runs the app (App, StartActivity) under Robolectric against the server and device stand-ins, signs up,
 * opens the dashboard and draws each screen to target/screens/*.png. Lines typed on standard input go to the server
 * stand-in ("1-0 vw 3 42" pushes a pin value, "1-0 online"), and the dashboard's values are printed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {

    public static void main(String[] args) {
        // Runs the test class through JUnitCore, so the process exits with 0 only when run()
        // finished without a failure.
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Harness harness = new Harness();
        new StandInDevice(8080, "ESP8266", harness.server).start();
        draw(Robolectric.buildActivity(StartActivity.class).setup().get(), "start");
        // The address comes from the system property email, given for example with -Demail=...,
        // and falls back to the default shown.
        ProjectActivity dashboard = harness.signUp(System.getProperty("email", "me@example.com"));
        // Runs the tasks queued on the main looper, so work the dashboard posted is done before it
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        draw(dashboard, "dashboard");
        // This needs the app to hold at least one project after sign-up, because get(0) throws on
        // an empty list.
        Project project = ((App) RuntimeEnvironment.getApplication()).getProjects().get(0);
        print(project);

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // readLine blocks, so reading runs on a daemon thread that hands lines over through the
        // queue, and that thread cannot keep the JVM alive on its own.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            // An empty string marks end of input or a read failure and stops the loop below, so a
            // blank typed line also ends the session.
            lines.add("");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Type lines such as \"1-0 vw 3 42\" or \"1-0 online\"; end with Ctrl-D.");
        for (String line; !(line = lines.take()).isEmpty(); ) {
            harness.server.command(line);
            // The deadline is fixed before the wait: a command sent at t=1000 ms lets
            // harness.until run until t>1500 ms, which gives the app time to take in the push
            // before the redraw.
            long end = System.currentTimeMillis() + 500;
            harness.until(() -> System.currentTimeMillis() > end);
            draw(dashboard, "dashboard");
            print(project);
        }
        harness.stop();
    }

    private static void print(Project project) {
        for (Widget widget : project.getWidgets()) {
            // Only one-pin widgets have a value here; every other widget prints an empty one after
            // its label.
            String value = widget instanceof OnePinWidget ? ((OnePinWidget) widget).getValue() : "";
            System.out.println(widget.getType() + " \"" + widget.getLabel() + "\": " + value);
        }
    }

    private static void draw(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to 480x800 pixels, so every screenshot has the same size
        // whatever display is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", name + ".png");
        // Creates target/screens on first use; a later draw under the same name overwrites the
        // file, so dashboard.png holds the newest state.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out);
    }
}
