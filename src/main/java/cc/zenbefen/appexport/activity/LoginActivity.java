/*
 * The login screen passes its login field, password field and login button to
 * AbstractLoginActivity through the setters in onCreate, and the base class later calls back into
 * the show, hide, response and success hooks below. applyThemeStyles and every hook use the view
 * fields that onCreate assigns, so they must not run before those views are found. A successful
 * profile load binds the widgets of its first project, and only then does the response go on to
 * the base class.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cc.zenbefen.appexport.socione.R;

import com.zenbefen.android.activity.AbstractLoginActivity;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

import java.util.List;

/**
 * Login screen. It hands its fields and button to the base class, shows errors in one text view,
 * shows progress by switching the buttons flipper to the status button, and offers the password
 * reset.
 */
public final class LoginActivity extends AbstractLoginActivity {

    private View topLayout;
    private EditText loginField;
    private EditText passwordField;
    private TextView errorText;
    private ViewFlipper buttonsFlipper;
    private StyledOffsetButton loginButton;
    private StyledOffsetButton statusButton;
    private TextView resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);
        setTitle(R.string.action_login);

        topLayout = findViewById(R.id.layout_top);

        loginField = findViewById(R.id.edit_login);
        // After this the base class owns the field, and the reset listener reads it back through
        // getLoginField.
        setLoginField(loginField);
        passwordField = findViewById(R.id.edit_psw);
        setPasswordField(passwordField);

        errorText = findViewById(R.id.txt_error);
        buttonsFlipper = findViewById(R.id.action_buttons_flipper);

        loginButton = findViewById(R.id.login_button);
        setLoginButton(loginButton);
        statusButton = findViewById(R.id.status_button);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                // The reset screen gets the trimmed login text. If nothing was typed, it gets an
                // empty string.
                intent.putExtra("email", getLoginField().getText().toString().trim());
                startActivity(intent);
            }
        });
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
        LoginStyle loginStyle = theme.login;

        topLayout.setBackgroundColor(theme.parseColor(loginStyle.backgroundColor));

        ThemeHelper.applyInputTheme(loginField, theme);
        ThemeHelper.applyInputTheme(passwordField, theme);

        // The error text takes its own text style from the login style, separate from the input
        // fields.
        manager.applyTextStyle(errorText, theme, theme.getTextStyle(loginStyle.loginErrorTextStyle));

        ThemeHelper.applyStyledButton(loginButton, theme, loginStyle.actionButton);
        // Both buttons share the action button style, so flipping between them swaps only the
        // content and keeps the look.
        ThemeHelper.applyStyledButton(statusButton, theme, loginStyle.actionButton);
    }

    @Override
    protected void showErrorResource(int stringResId) {
        errorText.setText(stringResId);
    }

    @Override
    protected void showErrorMessage(String errorMessage) {
        errorText.setText(errorMessage);
    }

    @Override
    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void showLoginProgress() {
        // Any earlier error is cleared before the progress state begins.
        errorText.setText("");
        displayButton(statusButton, false);
    }

    @Override
    protected void hideLoginProgress() {
        // This flips back to the login button and enables the flipper again.
        displayButton(loginButton, true);
    }

    @Override
    protected void handleResponse(ServerResponse response) {
        // The first project's widgets are bound before the dashboard opens, as on sign-up.
        if (response instanceof LoadProfileResponse && response.isSuccess()) {
            List<Project> projects = ((LoadProfileResponse) response).getProjects();
            // An empty project list skips the binding, and only the first project's widgets are
            // bound.
            if (!projects.isEmpty()) {
                getCommunicationService().bindAllWidgets(getZenbefenApplication(), projects.get(0));
            }
        }
        // The base class handles the response only after the widgets are bound.
        super.handleResponse(response);
    }

    @Override
    protected void onLoginSuccess() {
        errorText.setText("");
    }

    private void displayButton(View button, boolean enabled) {
        // The index comes from the view itself, so the order of the buttons in the layout does not
        // matter.
        buttonsFlipper.setDisplayedChild(buttonsFlipper.indexOfChild(button));
        buttonsFlipper.setEnabled(enabled);
    }
}
