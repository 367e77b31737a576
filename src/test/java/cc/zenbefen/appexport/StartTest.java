package cc.zenbefen.appexport;

import static org.junit.Assert.assertNotNull;

import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.socione.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenOpens() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
