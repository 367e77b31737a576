/*
 * Runs sign-up as a chain of server replies that is open only while signUpInProgress is set.
 * attemptSignUp checks the form, puts a new User on the application and starts the service.
 * onServerResponse then moves from a successful register reply to a login action, from a
 * successful login reply to onLoginSuccess, and from the profile reply to onProfileLoaded. Any
 * failure on the way goes through onFailed. Subclasses must pass in the fields and the button
 * through the setters before the first tap.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.ThemeHelper;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Base for sign-up screens: validates the email and password, registers the account through
 * {@link CommunicationService} (action REGISTER), then logs in with it on the same connection
 * and hands the loaded profile to the subclass.
 */
public abstract class AbstractSignUpActivity extends BaseActivity {

    /**
     * Must be set through setLoginField before attemptSignUp runs, because that method reads it
     * without a null check.
     */
    private EditText loginField;
    private EditText passwordField;

    /**
     * True from an accepted tap until a failure or the profile reply. While it is set, further
     * taps are ignored. While it is clear, replies reach only the base class.
     */
    private boolean signUpInProgress = false;
    /**
     * Set when the sign-up starts while an account is logged in: the service closes that account's
     * connection, and the notices (message id -100) that this brings are not the sign-up's answer.
     */
    private boolean replacingSession = false;

    public void setLoginField(EditText editText) {
        loginField = editText;
        ThemeHelper.hideKeyboardOnDone(editText);
    }

    public void setPasswordField(EditText editText) {
        passwordField = editText;
        ThemeHelper.hideKeyboardOnDone(editText);
    }

    /**
     * Repeated taps are harmless, because attemptSignUp returns at once while a sign-up is
     * running.
     */
    public void setSignUpButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        initNavigation();
    }

    /**
     * The checks run in a fixed order, so an offline phone with an empty email shows the network
     * error, not the empty-email error.
     */
    protected void attemptSignUp() {
        if (signUpInProgress) {
            return;
        }
        ZenbefenApplication app = getZenbefenApplication();

        String login = loginField.getText().toString().trim();
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String pass = passwordField.getText().toString();

        if (!app.isNetworkAvailable()) {
            showError(StringResources.error_network_is_off);
            return;
        }
        if (TextUtils.isEmpty(login)) {
            showError(StringResources.error_email_empty);
            return;
        } else if (!EmailValidator.getInstance().isValid(login)) {
            showError(StringResources.error_email_validation_failed);
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            showError(StringResources.error_password_empty);
            return;
        }

        // Captured before setUser replaces the application's user.
        replacingSession = app.isForceLogin();
        // The user is stored before the service starts, because the login step later reads its
        // login and password back through getCurrentUser.
        app.setUser(new User(login, pass, true, app.cloudService.getServerHost()));

        // Set before startService, so the service's first reply already passes the guard in
        // onServerResponse.
        signUpInProgress = true;
        showProgress();
        hideKeyboard();

        Intent intent = new Intent(this, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.REGISTER");
        startService(intent);
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The base class sees every reply, including those that arrive when no sign-up is running.
        super.onServerResponse(response);
        if (!signUpInProgress) {
            return;
        }

        if (response instanceof RegisterResponse) {
            if (response.isSuccess()) {
                // Logging in right after the register goes out on the same connection.
                User user = getZenbefenApplication().getCurrentUser();
                sendServerAction(new LoginAction(user.login, user.password, getZenbefenApplication().getAppName()));
            } else {
                onFailed(response);
            }
        } else if (response instanceof LoginResponse) {
            if (response.isSuccess()) {
                onLoginSuccess();
            } else {
                onFailed(response);
            }
        } else if (response instanceof LoadProfileResponse) {
            // Any profile reply ends the sign-up, whether or not it succeeded, and the flag is
            // cleared before the subclass hook runs.
            signUpInProgress = false;
            onProfileLoaded((LoadProfileResponse) response);
        } else if (!response.isSuccess() && !(replacingSession && response.getMessageId() == ServerResponse.ACTION_SOCKET)) {
            onFailed(response);
        }
    }

    private void onFailed(ServerResponse response) {
        signUpInProgress = false;
        // Calls reloadUser because the register attempt replaced the application's user.
        getZenbefenApplication().reloadUser();
        hideProgress();
        // Checked again at failure time, so a connection that dropped mid sign-up shows the
        // network message instead of the server's error.
        if (!getZenbefenApplication().isNetworkAvailable()) {
            showError(StringResources.error_network_is_off);
        } else {
            showError(ErrorMessages.getResponseError(this, response));
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the password field's window, so nothing happens until
        // setPasswordField has been called.
        if (imm != null && passwordField != null) {
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    public abstract void openMainScreen();

    protected abstract void showError(int msgId);

    protected abstract void showError(String msg);

    protected abstract void onLoginSuccess();

    protected abstract void showProgress();

    protected abstract void hideProgress();

    protected abstract void onProfileLoaded(LoadProfileResponse profile);
}
