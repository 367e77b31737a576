package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.JobIntentService;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import cc.zenbefen.appexport.activity.ProjectActivity;

import cc.zenbefen.export.R;
import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.zenbefen.android.gps.GPSBroadcastReceiver;
import com.zenbefen.android.gps.GPSIntentService;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.notifications.ZenbefenMessagingService;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.controls.MapWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationsSensorsTest.WorkKeepingJobScheduler.class)
public class NotificationsSensorsTest {

    private static final String EMAIL = "nora@example.com";

    private Harness harness;
    private App app;
    private boolean serviceStopped;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
        app = (App) RuntimeEnvironment.getApplication();
        // JobIntentService keeps the scheduler of the first app it saw in a static map; each test has a new app
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        WorkKeepingJobScheduler.queued.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (serviceStopped) {
            harness.server.stop();
        } else {
            harness.stop();
        }
    }

    /** Firebase hands a push to the messaging service; the system later runs the queued work. */
    private void push(String message, int projectId, Class<? extends JobIntentService> worker) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("dashId", String.valueOf(projectId));
        Robolectric.buildService(ZenbefenMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        runQueuedWork(1001, worker);
    }

    /** The system's job scheduler keeps the work queued with a job (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /** The system runs the work that a JobIntentService queued under the job id. */
    private void runQueuedWork(int jobId, Class<? extends JobIntentService> worker) throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(worker.getName(), scheduler.getPendingJob(jobId).getService().getClassName());
        Method onHandleWork = worker.getSuperclass() == JobIntentService.class ? worker.getDeclaredMethod("onHandleWork", Intent.class)
                : AbstractNotificationWorker.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(worker).create().get(), WorkKeepingJobScheduler.queued.remove(0));
    }

    @Test
    public void pushTokenIsRegisteredAndAMessageShowsInTheOpenProject() throws Exception {
        harness.signUp(EMAIL);
        String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance("local")).getToken();
        harness.until(() -> token.equals(harness.server.pushToken(EMAIL, 1)));

        push("Door open", 1, NotificationWorker.class);
        harness.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView shownMessage = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Door open", shownMessage.getText().toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void pushWhileOfflineShowsANotificationOnTheProjectChannel() throws Exception {
        harness.signUp(EMAIL);
        harness.server.stop();
        harness.until(() -> !app.isForceLogin());

        push("Door open", 1, NotificationWorker.class);
        push("Window open", 2, NotificationWorker.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Home", manager.getNotificationChannel("1").getName().toString());
        // each notification, by its channel, opens the screen of its own project
        Map<String, String> opened = new HashMap<>();
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Intent opens = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
            assertEquals(ProjectActivity.class.getName(), opens.getComponent().getClassName());
            opened.put(shown.getNotification().getChannelId(),
                    Robolectric.buildActivity(ProjectActivity.class, opens).setup().get().getTitle().toString());
        }
        assertEquals(Map.of("1", "Home", "2", "Office"), opened);
    }

    @Test
    public void pushWithNobodyLoggedInIsDropped() throws Exception {
        push("Door open", 1, NotificationWorker.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, manager.getActiveNotifications().length);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mailGoesToTheUserAndAnEditedAddressIsChecked() {
        harness.signUp(EMAIL);
        Mail mail = (Mail) app.getProject(1).getWidget(501);
        assertEquals(EMAIL, mail.getTo());

        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                MailEditActivity.createIntent(app, 1, mail)).setup().get();
        EditText field = edit.findViewById(R.id.edit);
        assertEquals(EMAIL, field.getText().toString());
        field.setText("not an address");
        edit.onBackPressed();
        assertNull(mail.getTo());
        assertNotNull(ShadowToast.getLatestToast());

        edit = Robolectric.buildActivity(MailEditActivity.class, MailEditActivity.createIntent(app, 1, mail)).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText("ops@example.com");
        edit.onBackPressed();
        assertEquals("ops@example.com", mail.getTo());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(501, shadowOf(edit).getResultIntent().getIntExtra("id", -1));
    }

    /** The platform's ViewAnimator: Robolectric's shadow shows no child for index -1, where the platform shows the last. */
    @Implements(ViewAnimator.class)
    public static class PlatformViewAnimator extends ShadowViewGroup {
    }

    @Test
    @Config(shadows = PlatformViewAnimator.class)
    public void twitterConnectsThroughItsSignInAndDisconnects() {
        harness.signUp(EMAIL);
        Twitter twitter = (Twitter) app.getProject(1).getWidget(502);
        TwitterEditActivity edit = Robolectric.buildActivity(TwitterEditActivity.class,
                TwitterEditActivity.createIntent(app, 1, twitter)).setup().get();
        ViewFlipper flipper = edit.findViewById(R.id.twitter_buttons_flipper);
        edit.findViewById(R.id.button_twitter_connect).performClick();
        shadowOf(edit).callOnActivityResult(TwitterAuthClient.AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(R.id.button_twitter_connect, flipper.getCurrentView().getId());
        assertNull(twitter.getSecret());

        edit.findViewById(R.id.button_twitter_connect).performClick();
        assertEquals(R.id.button_twitter_connecting, flipper.getCurrentView().getId());

        Intent signedIn = new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok")
                .putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "sec").putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "nora");
        shadowOf(edit).callOnActivityResult(TwitterAuthClient.AUTH_REQUEST_CODE, Activity.RESULT_OK, signedIn);
        assertEquals("sec", twitter.getSecret());
        assertEquals(R.id.settings_block_twitter_disconnect, flipper.getCurrentView().getId());
        TextView connected = edit.findViewById(R.id.twitter_connected_text);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals(true, connected.getText().toString().contains("@nora"));

        edit = Robolectric.buildActivity(TwitterEditActivity.class, TwitterEditActivity.createIntent(app, 1, twitter)).setup().get();
        flipper = edit.findViewById(R.id.twitter_buttons_flipper);
        assertEquals(R.id.settings_block_twitter_disconnect, flipper.getCurrentView().getId());
        edit.findViewById(R.id.button_twitter_disconnect).performClick();
        assertNull(twitter.getSecret());
        assertEquals(R.id.button_twitter_connect, flipper.getCurrentView().getId());
    }

    @Test
    public void lightSensorWritesItsPin() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        harness.signUp(EMAIL);
        OnePinWidget light = (OnePinWidget) app.getProject(1).getWidget(503);
        harness.until(() -> app.getProject(1).isActive() && !shadowOf(sensors).getListeners().isEmpty());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] {120.8f}).build());
        assertEquals("120", light.getValue());
        harness.until(() -> "120".equals(harness.server.value(EMAIL, "1-0", "v60")));
    }

    @Test
    public void temperatureGoesInFahrenheitWhenSetAndProximityTellsNearFromFar() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor thermometer = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(10f);
        shadowOf(sensors).addSensor(thermometer);
        shadowOf(sensors).addSensor(proximity);
        harness.signUp(EMAIL);
        OnePinWidget room = (OnePinWidget) app.getProject(1).getWidget(507);
        OnePinWidget near = (OnePinWidget) app.getProject(1).getWidget(508);
        harness.until(() -> app.getProject(1).isActive() && listened(sensors, thermometer) && listened(sensors, proximity));

        sense(sensors, thermometer, 21.7f);
        assertEquals("69", room.getValue());
        harness.until(() -> "69".equals(harness.server.value(EMAIL, "1-0", "v64")));
        sense(sensors, proximity, 2f);
        assertEquals("1", near.getValue());
        sense(sensors, proximity, 5f);
        assertEquals("0", near.getValue());
    }

    private static boolean listened(SensorManager sensors, Sensor sensor) {
        return shadowOf(sensors).getListeners().stream().anyMatch(listener -> shadowOf(sensors).hasListener(listener, sensor));
    }

    private static void sense(SensorManager sensors, Sensor sensor, float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {value}).build(), sensor);
    }

    /** Play Services on the phone (Robolectric has none): its availability check passes. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void gpsStreamWritesThePhonePositionToItsPin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        harness.signUp(EMAIL);
        harness.until(() -> app.gpsController.getGpsStreams().get(1) != null);

        Location location = new Location("gps");
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        Intent fix = new Intent(app, GPSBroadcastReceiver.class).setAction("com.zenbefen.android.service.GPS_LOCATION")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        playServicesDelivers(fix);
        harness.until(() -> harness.server.value(EMAIL, "1-0", "v61") != null);
        assertEquals("52.5\u000013.25\u00000.0\u00000.0", harness.server.value(EMAIL, "1-0", "v61"));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void gpsStreamWithoutAConnectionWritesOverTheHttpApiWithTheDeviceToken() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        harness.signUp(EMAIL);
        harness.until(() -> app.gpsController.getGpsStreams().get(1) != null);
        harness.stopService();
        serviceStopped = true;
        assertEquals(false, app.isForceLogin());

        Location location = new Location("gps");
        location.setLatitude(48.25);
        location.setLongitude(11.5);
        playServicesDelivers(new Intent(app, GPSBroadcastReceiver.class).setAction("com.zenbefen.android.service.GPS_LOCATION")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        assertEquals("48.25\u000011.5\u00000.0\u00000.0", harness.server.value(EMAIL, "1-0", "v61"));
    }

    /** Play Services hands a location or geofence event to the app's receiver, which queues it for GPSIntentService. */
    private void playServicesDelivers(Intent event) throws Exception {
        new GPSBroadcastReceiver().onReceive(app, event);
        runQueuedWork(1000, GPSIntentService.class);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void gpsTriggerWritesOneOnEnteringItsZoneAndZeroOnLeaving() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        harness.signUp(EMAIL);
        harness.until(() -> app.gpsController.getGpsTriggers().get(1) != null);

        crossZone(Geofence.GEOFENCE_TRANSITION_ENTER);
        harness.until(() -> "1".equals(harness.server.value(EMAIL, "1-0", "v63")));
        crossZone(Geofence.GEOFENCE_TRANSITION_EXIT);
        harness.until(() -> "0".equals(harness.server.value(EMAIL, "1-0", "v63")));
    }

    private void crossZone(int transition) throws Exception {
        Geofence zone = new Geofence.Builder().setRequestId(GPSTrigger.getRequestId(1, 506)).setCircularRegion(52.5, 13.25, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        ArrayList<byte[]> zones = new ArrayList<>();
        zones.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) zone));
        playServicesDelivers(new Intent(app, GPSBroadcastReceiver.class).setAction("com.zenbefen.android.service.GPS_GEOFENCE")
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", zones));
    }

    @Test
    public void mapShowsOneMarkerPerPointFromHardware() {
        ProjectActivity activity = harness.signUp(EMAIL);
        MapWidget map = (MapWidget) ((DashboardLayout) activity.findViewById(R.id.layout_dashboard)).getWidgetAdapter(WidgetType.MAP);

        harness.server.command("1-0 vw 62 0\u000052.5\u000013.25\u0000Gate");
        harness.server.command("1-0 vw 62 1\u000052.6\u000013.5\u0000Barn");
        harness.server.command("1-0 vw 62 0\u000052.75\u000013.25\u0000Gate");
        // two points and the phone's own position
        harness.until(() -> markers(map).size() == 2 && markers(map).containsKey("Gate")
                && Math.abs(markers(map).get("Gate").getPosition().latitude - 52.75) < 1e-4);
        assertEquals(13.5, markers(map).get("Barn").getPosition().longitude, 1e-4);
        assertNotNull(ReflectionHelpers.getField(map, "myLocationMarker"));

        harness.server.command("1-0 vw 62 clr");
        harness.until(() -> markers(map).isEmpty());
    }

    /** The markers the map widget shows for its points, by title. */
    private static Map<String, Marker> markers(MapWidget map) {
        SparseArray<Marker> pins = ReflectionHelpers.getField(map, "pinMarkers");
        Map<String, Marker> byTitle = new HashMap<>();
        for (int i = 0; i < pins.size(); i++) {
            byTitle.put(pins.valueAt(i).getTitle(), pins.valueAt(i));
        }
        return byTitle;
    }
}
