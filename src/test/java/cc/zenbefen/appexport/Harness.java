package cc.zenbefen.appexport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.EditText;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.RegisterActivity;
import cc.zenbefen.appexport.socione.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.protocol.MessageBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the app against the server stand-in under Robolectric: starts the server on the app's server_port, runs the
 * CommunicationService that the app starts or binds, and waits while the main looper runs.
 */
public final class Harness {

    public final StandInServer server;
    private final PrintStream stdout = System.out;
    /** What the stand-ins printed (pin writes, actions, reset tokens) since the harness started. */
    private final StringBuffer printed = new StringBuffer();
    private final ServiceController<CommunicationService> service;
    private int startId;

    public Harness() throws Exception {
        System.setOut(new PrintStream(stdout, true) {
            @Override
            public void println(String line) {
                printed.append(line).append('\n');
                super.println(line);
            }
        });
        server = new StandInServer(RuntimeEnvironment.getApplication().getResources()
                .getInteger(cc.zenbefen.appexport.socione.R.integer.server_port), profile()).start();
        App app = (App) RuntimeEnvironment.getApplication();
        // install-time permissions, granted on a device without asking
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        service = Robolectric.buildService(CommunicationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class),
                service.get().onBind(new Intent(app, CommunicationService.class)));
    }

    /** Signs up on the sign-up screen and opens the project that it starts. */
    public ProjectActivity signUp(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_login)).setText(email);
        ((EditText) register.findViewById(R.id.edit_psw)).setText("secret12");
        register.findViewById(R.id.sign_up_button).performClick();
        Intent[] opened = new Intent[1];
        until(() -> (opened[0] = shadowOf(register).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ProjectActivity.class, opened[0]).setup().get();
    }

    /** Signs up on the sign-up screen and waits until the profile is loaded, without opening the dashboard. */
    public App signUpOnly(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_login)).setText(email);
        ((EditText) register.findViewById(R.id.edit_psw)).setText("secret12");
        register.findViewById(R.id.sign_up_button).performClick();
        until(() -> shadowOf(register).getNextStartedActivity() != null);
        return (App) RuntimeEnvironment.getApplication();
    }

    public static String profile() {
        try (InputStream in = StandInServer.class.getResourceAsStream("profile.json")) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() throws Exception {
        service.destroy();
        server.stop();
        System.setOut(stdout);
    }

    public String printed() {
        return printed.toString();
    }

    /** Waits until the stand-ins have printed the text. */
    public void untilPrinted(String text) {
        until(() -> printed().contains(text));
    }

    /** The widget as the server stand-in keeps it in the account's profile. */
    public JsonObject storedWidget(String email, int widgetId) {
        JsonObject profile = server.profileOf(email);
        synchronized (profile) { // the server replaces widgets in their lists
            for (JsonElement project : profile.getAsJsonArray("projects")) {
                JsonObject widget = StandInServer.find(project.getAsJsonObject().getAsJsonArray("widgets"), widgetId);
                if (widget != null) {
                    return widget;
                }
            }
        }
        return null;
    }

    /** The project's device as the server stand-in keeps it in the account's profile. */
    public JsonObject storedDevice(String email, int projectId, int deviceId) {
        JsonObject profile = server.profileOf(email);
        synchronized (profile) { // the server adds devices to their lists and removes them (an updated one changes in place)
            JsonObject project = StandInServer.find(profile.getAsJsonArray("projects"), projectId);
            return project == null ? null : StandInServer.find(project.getAsJsonArray("devices"), deviceId);
        }
    }

    /** Stops the app's service (as the system does in the background) while the server stays up; end with server.stop(). */
    public void stopService() {
        service.destroy();
    }

    /** Waits, without running the main looper, until a server message with this action id is queued for the service. */
    public void untilQueued(byte actionId) {
        long end = System.currentTimeMillis() + 15000;
        MessageQueue queue = Looper.getMainLooper().getQueue();
        while (true) {
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null;
                        m = ReflectionHelpers.getField(m, "next")) {
                    if (m.obj instanceof MessageBase && ((MessageBase) m.obj).getActionId() == actionId) {
                        return;
                    }
                }
            }
            pause(end);
        }
    }

    /** Runs the main looper and the started service commands until the condition holds (at most 15 s). */
    public void until(BooleanSupplier condition) {
        until(condition, false);
    }

    /** As until, where byTask looks at the condition after each task of the main looper rather than when it is idle. */
    public void until(BooleanSupplier condition, boolean byTask) {
        long end = System.currentTimeMillis() + 15000;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (!condition.getAsBoolean()) {
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                if (CommunicationService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.get().onStartCommand(intent, 0, ++startId);
                }
            }
            if (!byTask) {
                shadowOf(Looper.getMainLooper()).idle();
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                continue;
            }
            pause(end);
        }
    }

    /** Fails once the end has passed, else waits a little. */
    private static void pause(long end) {
        if (System.currentTimeMillis() > end) {
            fail("timed out");
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
