package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;

import cc.zenbefen.appexport.activity.ProjectActivity;

import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Harness harness;

    @Before
    public void setUp() throws Exception {
        harness = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void valueFromHardwareReachesItsWidget() {
        ProjectActivity activity = harness.signUp("bob@example.com");
        App app = (App) RuntimeEnvironment.getApplication();
        OnePinWidget display = (OnePinWidget) app.getProject(1).getWidget(3);
        harness.server.command("1-0 vw 3 42");
        harness.until(() -> "42".equals(display.getValue()));
    }
}
