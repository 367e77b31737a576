/*
 * Gives the parent reset-password flow its theme and its server host from resources, and sends the
 * user on when it is done. With no login the start screen opens. With a login, the start screen is
 * placed under the login screen, and the login screen gets the value in its "login" extra.
 */
package cc.zenbefen.appexport.activity;

import android.app.TaskStackBuilder;
import android.content.Intent;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.activity.AbstractResetPasswordActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public final class ResetPasswordActivity extends com.zenbefen.android.activity.AbstractResetPasswordActivity {

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected String getServerHost() {
        return getString(R.string.server_host);
    }

    @Override
    public void showLogin(String login) {
        if (login == null) {
            startActivity(new Intent(this, StartActivity.class));
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("login", login);
            // The start screen is put on the back stack first, so Back from the login screen
            // returns to it.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, StartActivity.class))
                    .addNextIntent(loginIntent)
                    .startActivities();
        }
        // Runs in both branches, so the reset screen never stays on the back stack.
        finish();
    }
}
