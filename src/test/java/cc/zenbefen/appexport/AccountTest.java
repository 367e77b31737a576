/*
 * Runs the account screens under Robolectric: the start screen, sign-up, log-in, the server's
 * refusals, field checks and password reset by a mailed link. setUp makes a fresh Harness and
 * tearDown stops it. Each test clicks views on activities it builds, then polls harness.until for
 * the server's asynchronous replies before checking started intents, the error line or the stored
 * project. The private helpers type and submit log-ins, read and await the error line, and pull
 * the reset token from the harness's printed output.
 */
package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.RegisterActivity;
import cc.zenbefen.appexport.activity.ResetPasswordActivity;
import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Made again for each test, so accounts registered in one test are not seen by another.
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

    @Test
    public void startScreenLeadsToSignUpAndLogIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.signup_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only what
        // the login button started.
        assertEquals(RegisterActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnStartScreenTurnsCloudOffAndStopsTheService() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Turned on first so that back on the start screen has a connection to turn off.
        app.setCloudEnabled(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        assertFalse(app.isCloudConnected());
        assertEquals(CommunicationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void signUpOpensTheFirstProject() {
        ProjectActivity project = harness.signUp("ann@example.com");
        assertEquals("Home", project.getTitle().toString());
    }

    @Test
    public void signUpWhileAnotherAccountIsLoggedInOpensTheDashboard() {
        // Ann stays logged in, so Bob's sign-up runs with another account's session open.
        harness.signUpOnly("ann@example.com");
        assertEquals("Home", harness.signUp("bob@example.com").getTitle().toString());
    }

    @Test
    public void logInOpensTheProject() {
        harness.signUpOnly("ann@example.com");
        harness.server.command("1-0 vw 40 55"); // held by the server for the project's sync at log-in
        // Typed in another case than at sign-up; the log-in still succeeds, and the mail widget
        // later holds the address as typed here.
        LoginActivity login = logIn("Ann@Example.com", "secret12");
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent, which a second
        // getNextStartedActivity call would no longer return.
        harness.until(() -> (opened[0] = shadowOf(login).getNextStartedActivity()) != null, true);
        assertEquals(ProjectActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the sync reply is handled after the dashboard has drawn its views and before it listens
        harness.untilQueued((byte) 25);
        // Built from the captured intent so the dashboard receives the extras log-in put on it.
        ProjectActivity dashboard = Robolectric.buildActivity(ProjectActivity.class, opened[0]).setup().get();
        // Runs the tasks posted on the main looper, which include showing the value from the sync
        // reply.
        shadowOf(Looper.getMainLooper()).idle();
        Project home = ((App) RuntimeEnvironment.getApplication()).getProject(1);
        DashboardLayout layout = (DashboardLayout) dashboard.findViewById(R.id.layout_dashboard);
        // The 55 the server sent on vw 40 appears as "55 %" in widget 400's value view.
        assertEquals("55 %", ((WidgetValueLayout) layout.findWidgetView(home.getWidget(400))).getValueView().getText().toString());
        // the first project's widgets are bound, as on sign-up: the mail goes to the user, an RTC keeps its zone
        assertEquals("Ann@Example.com", ((Mail) home.getWidget(501)).getTo());
        assertEquals("Asia/Tokyo", ((RTC) home.getWidget(509)).getTzName());
        // Widget 510 ends up with the JVM's default zone, so the check holds whatever zone the
        // machine uses.
        assertEquals(TimeZone.getDefault().getID(), ((RTC) home.getWidget(510)).getTzName());
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        harness.signUpOnly("ann@example.com");
        // A wrong password and an unregistered email each show their own message.
        awaitError(logIn("ann@example.com", "wrong"), R.string.error_user_not_logined);
        awaitError(logIn("bob@example.com", "secret12"), R.string.error_user_not_registered);
        // the refused connection is closed now: signing up again with the same email
        int[] rounds = {0};
        // The condition fails while the counter is 0 to 5 and passes on the next check, giving the
        // harness seven polls before the next screen opens.
        harness.until(() -> rounds[0]++ > 5);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_login)).setText("ann@example.com");
        ((EditText) register.findViewById(R.id.edit_psw)).setText("other");
        register.findViewById(R.id.sign_up_button).performClick();
        awaitError(register, R.string.error_user_already_registered);
    }

    @Test
    public void logInChecksTheFieldsBeforeSending() {
        // Each error is read right after the click with no polling, so these checks run before
        // anything is sent; they are met in the order empty email, malformed email, empty
        // password.
        assertEquals(text(R.string.error_email_empty), error(logIn("", "secret12")));
        assertEquals(text(R.string.error_email_validation_failed), error(logIn("ann@", "secret12")));
        assertEquals(text(R.string.error_password_empty), error(logIn("ann@example.com", "")));
    }

    @Test
    public void resetPasswordByTheMailedLinkThenLogInWithTheNewOne() {
        harness.signUpOnly("ann@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText("ann@example.com");
        login.findViewById(R.id.reset_button).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        reset.findViewById(R.id.reset_button).performClick();
        // Polls until the screen's layout holds scan_qr_button, after the reset request has been
        // sent.
        harness.until(() -> reset.findViewById(R.id.scan_qr_button) != null);

        // the mail's web link on the server's host opens the same screen as the app's own link
        String query = "restore?email=ann@example.com&token=" + mailedToken("ann@example.com");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + text(R.string.server_host) + "/" + query));
        // Resolving through the package manager checks that both the app's own link and the web
        // link on the server host open ResetPasswordActivity.
        for (Intent link : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.parse("socione://" + query)), view}) {
            assertEquals(ResetPasswordActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        // The web form of the link drives the rest of the flow.
        ResetPasswordActivity confirm = Robolectric.buildActivity(ResetPasswordActivity.class, view).setup().get();
        harness.until(() -> confirm.findViewById(R.id.reset_psw) != null);
        ((EditText) confirm.findViewById(R.id.reset_psw)).setText("newsecret");
        ((EditText) confirm.findViewById(R.id.reset_psw_confirm)).setText("newsecrex");
        confirm.findViewById(R.id.reset_button).performClick();
        // Confirmation is compared before sending: "newsecrex" differs from "newsecret", so the
        // match error shows at once.
        assertEquals(text(R.string.error_password_match), error(confirm));
        ((EditText) confirm.findViewById(R.id.reset_psw_confirm)).setText("newsecret");
        confirm.findViewById(R.id.reset_button).performClick();
        // The back button appears once the new password is accepted.
        harness.until(() -> confirm.findViewById(R.id.back_button) != null);

        confirm.findViewById(R.id.back_button).performClick();
        // showLogin starts Start + Login through TaskStackBuilder, which Robolectric does not record
        assertTrue(confirm.isFinishing());
        // The "login" extra fills in the email, so only the new password is typed.
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login", "ann@example.com")).setup().get();
        ((EditText) relogin.findViewById(R.id.edit_psw)).setText("newsecret");
        relogin.findViewById(R.id.login_button).performClick();
        Intent[] opened = new Intent[1];
        harness.until(() -> (opened[0] = shadowOf(relogin).getNextStartedActivity()) != null);
        assertEquals(ProjectActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void restoreLinkWithAnUnknownTokenOffersANewOne() {
        // Token 0123 was never issued; the query holds token before email, the reverse of the
        // mailed link.
        ResetPasswordActivity expired = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("socione://restore?token=0123&email=ann@example.com"))).setup().get();
        // An unknown token leads to the button that asks for a new link.
        harness.until(() -> expired.findViewById(R.id.new_link_button) != null);
        expired.findViewById(R.id.new_link_button).performClick();
        harness.until(() -> expired.findViewById(R.id.reset_login) != null);
        // a link without the email is declined: the reset starts from the email step
        ResetPasswordActivity declined = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("socione://restore?token=0123"))).setup().get();
        harness.until(() -> declined.findViewById(R.id.reset_login) != null);
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Waits until the activity's error line shows the text (other errors may show before it). */
    private void awaitError(android.app.Activity activity, int id) {
        // Compares on each poll, so earlier errors shown on the same line do not end the wait.
        harness.until(() -> text(id).equals(error(activity)));
    }

    private static String error(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_error)).getText().toString();
    }

    /** The reset token that the server stand-in prints in place of the mail it would send. */
    private String mailedToken(String email) {
        String prefix = "reset token for " + email + ": ";
        harness.until(() -> harness.printed().contains(prefix));
        String rest = harness.printed().substring(harness.printed().indexOf(prefix) + prefix.length());
        return rest.substring(0, rest.indexOf('\n')).trim();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
