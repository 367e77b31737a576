/*
 * Sign-up screen that lays out the form, hands its login field, password field and sign-up button
 * to the parent class through setters, and styles them from the current login theme. The
 * overridden callbacks turn the parent's events into screen changes. Errors go to one text label.
 * Progress and idle states swap which child of a ViewFlipper of buttons is shown. A successful
 * profile load binds the first project's widgets and then opens the main screen.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.activity.AbstractSignUpActivity;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

import java.util.List;

public final class RegisterActivity extends com.zenbefen.android.activity.AbstractSignUpActivity {

    //******** ui
    private View topLayout;
    private EditText loginField;
    private EditText passwordField;
    private TextView errorText;
    private StyledOffsetButton signUpButton;
    private ViewFlipper buttonsFlipper;
    private StyledOffsetButton statusButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register);

        initNavigation();

        setTitle(R.string.action_create_account);

        topLayout = findViewById(R.id.layout_top);

        loginField = findViewById(R.id.edit_login);
        // The fields are kept here as well as passed to the parent, because applyThemeStyles and
        // the error and progress callbacks use them directly.
        setLoginField(loginField);
        passwordField = findViewById(R.id.edit_psw);
        setPasswordField(passwordField);

        errorText = findViewById(R.id.txt_error);
        buttonsFlipper = findViewById(R.id.action_buttons_flipper);

        signUpButton = findViewById(R.id.sign_up_button);
        setSignUpButton(signUpButton);
        statusButton = findViewById(R.id.status_button);

    }

    @Override
    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        ThemeManager manager = ThemeManager.getInstance();
        AppTheme theme = manager.getCurrentTheme();
        // Every style below comes from the theme's login section. Both the sign-up and status
        // buttons use the same actionButton style, so they look alike when the flipper swaps them.
        LoginStyle loginStyle = theme.login;

        //apply background
        topLayout.setBackgroundColor(theme.parseColor(loginStyle.backgroundColor));

        //apply input styles
        ThemeHelper.applyInputTheme(loginField, theme);
        ThemeHelper.applyInputTheme(passwordField, theme);

        manager.applyTextStyle(errorText, theme, theme.getTextStyle(loginStyle.loginErrorTextStyle));

        ThemeHelper.applyStyledButton(signUpButton, theme, loginStyle.actionButton);
        ThemeHelper.applyStyledButton(statusButton, theme, loginStyle.actionButton);
    }

    @Override
    public void openMainScreen() {
        Intent launchIntent = ((App) getApplication()).getLaunchIntent();
        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void showError(int msgId) {
        errorText.setText(msgId);
    }

    @Override
    protected void showError(String msg) {
        errorText.setText(msg);
    }

    @Override
    protected void onLoginSuccess() {
        // Clears any earlier error text; it does not change which button is shown.
        errorText.setText("");
    }

    @Override
    protected void showProgress() {
        // Shows the status button and disables the flipper, so the action button can't be pressed
        // again while work is running.
        displayButton(R.id.status_button, false);
    }

    @Override
    protected void hideProgress() {
        // Switches the flipper to the child found by R.id.login_button and enables it again.
        showButton(R.id.login_button);
    }

    @Override
    protected void onProfileLoaded(LoadProfileResponse profile) {
        // On failure only the progress state is undone; no error text is set here. On success with
        // an empty project list, no widgets are bound but the main screen still opens.
        if (profile.isSuccess()) {
            List<Project> projects = profile.getProjects();
            if (!projects.isEmpty()) {
                // Only the first project is used; any others in the list are ignored.
                Project project = projects.get(0);
                App app = (App) getApplication();
                getCommunicationService().bindAllWidgets(app, project);
            }
            openMainScreen();
        } else {
            hideProgress();
        }
    }

    private void showButton(int buttonId) {
        displayButton(buttonId, true);
    }

    /**
     * The id is searched among the flipper's descendants, but indexOfChild only matches a direct
     * child. A button nested deeper gives index -1, so each id used here must belong to a direct
     * child of the flipper.
     */
    private void displayButton(int buttonId, boolean enabled) {
        int index = buttonsFlipper.indexOfChild(buttonsFlipper.findViewById(buttonId));
        buttonsFlipper.setDisplayedChild(index);
        // The enabled flag is set on the flipper itself, not on the button that is shown.
        buttonsFlipper.setEnabled(enabled);
    }
}
