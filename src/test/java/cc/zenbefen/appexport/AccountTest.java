package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.RegisterActivity;
import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.socione.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
    public void startScreenLeadsToSignUp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.signup_button).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signUpOpensTheFirstProject() {
        ProjectActivity project = harness.signUp("ann@example.com");
        assertEquals("Home", project.getTitle().toString());
    }
}
