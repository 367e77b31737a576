/*
 * Drives a login screen, where subclasses pass in the login field, password field and button
 * through the setters and supply the hooks that show errors, messages and progress. A tap on the
 * button, or the keyboard's Go key, runs attemptLogin. It checks the network, the email format and
 * the password, stores a new User on the application and starts CommunicationService with the
 * LOGIN action. Replies come back through onServerResponse into handleResponse, where
 * loginInProgress and loginFailed decide which failures are shown. Both fields must be set before
 * onPostCreate, which fills them from saved state, the launching intent or the current user.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.export.AppResources.StringResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.ThemeHelper;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Base for login screens: validates the credentials and starts the login
 * through {@link CommunicationService}.
 */
public abstract class AbstractLoginActivity extends BaseActivity {

    /**
     * Only these ids are shown as an error on startup when they arrive in the launching intent's
     * "message" extra; any other id is ignored.
     */
    private static final int[] errorMessageIds = new int[]{
            StringResources.error_network_is_off,
            StringResources.error_server_error,
            StringResources.error_user_not_registered,
            StringResources.error_user_not_logined,
            StringResources.error_account_taken
    };

    /**
     * Scans the five listed resources one by one and returns true on the first match; an unlisted
     * id, or -1, returns false.
     */
    static boolean isErrorMessageId(int id) {
        for (int resId : errorMessageIds) {
            if (resId == id) {
                return true;
            }
        }
        return false;
    }

    private EditText loginField;
    private EditText passwordField;
    private Button loginButton;

    /**
     * Set by attemptLogin and cleared once a profile reply or a later failure is handled; failures
     * of other reply types are shown only while it is true.
     */
    private boolean loginInProgress = false;

    // set when the login itself failed, so later error responses are not shown
    private boolean loginFailed = false;

    /**
     * Both fields are dereferenced here, so setLoginField and setPasswordField must have run
     * before this point.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        int stringId = intent.getIntExtra("message", -1);
        // -1 is the default when the extra is absent, so no error is shown then.
        if (stringId != -1) {
            if (isErrorMessageId(stringId)) {
                showErrorResource(stringId);
            }
        }

        ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();

        // A restored instance gets back both typed values, while a fresh start fills only the
        // login, taken from the intent extra or else from the current user, and leaves the
        // password empty.
        if (savedInstanceState != null) {
            loginField.setText(savedInstanceState.getString("login"));
            passwordField.setText(savedInstanceState.getString("psw"));
        } else {
            String login = intent.getStringExtra("login");
            if (login == null) {
                login = zenbefenApplication.getCurrentUser().login;
            }
            loginField.setText(login);
        }

        // Moves each cursor to the end of its text; for a 10-character login the caret sits at
        // index 10.
        loginField.setSelection(loginField.getText().toString().length());
        passwordField.setSelection(passwordField.getText().toString().length());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onPostCreate.
        outState.putString("login", loginField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        initNavigation();
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The base call first passes the reply on to every added service listener.
        super.onServerResponse(response);
        handleResponse(response);
    }

    /**
     * A failed LoginResponse reloads the application's user and shows the error. A
     * LoadProfileResponse, whether it succeeded or not, opens the main screen and ends the
     * attempt. Any other failed reply is shown only during an attempt whose login step has not
     * already failed.
     */
    protected void handleResponse(ServerResponse response) {
        ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();

        boolean success = response.isSuccess();
        if (response instanceof LoginResponse) {
            if (success) {
                onLoginSuccess();
            } else {
                zenbefenApplication.reloadUser();
                loginFailed = true;
                showResponseError(response, zenbefenApplication);
            }
        } else if (response instanceof LoadProfileResponse) {
            // The main screen opens even when loading the profile fails; that error text then goes
            // through showMessage rather than the error hooks.
            openMainScreen();
            if (!response.isSuccess()) {
                String textResponseError = ErrorMessages.getResponseError(zenbefenApplication, response);
                showMessage(textResponseError);
            }
            loginInProgress = false;
        } else if (!response.isSuccess() && !loginFailed && loginInProgress) {
            showResponseError(response, zenbefenApplication);
            loginInProgress = false;
        }
    }

    private void showResponseError(final ServerResponse response, final ZenbefenApplication zenbefenApplication) {
        // A socket-action reply with code 1005 returns early, so neither the progress display nor
        // any error is touched.
        if ((response.getMessageId() == ServerResponse.ACTION_SOCKET) && (response.getCode() == 1005)) {
            return;
        }

        hideLoginProgress();
        // With no network, the fixed offline resource is shown instead of the server's error text.
        if (!zenbefenApplication.isNetworkAvailable()) {
            showErrorResource(StringResources.error_network_is_off);
        } else {
            showErrorMessage(ErrorMessages.getResponseError(zenbefenApplication, response));
        }
    }

    protected abstract void showErrorResource(int stringResId);

    protected abstract void showErrorMessage(String errorMessage);

    protected abstract void showMessage(String message);

    /**
     * Login screens never show the base class's connect-progress dialog.
     */
    @Override
    protected boolean shouldShowConnectProgress() {
        return false;
    }

    public EditText getLoginField() {
        return loginField;
    }

    public void setLoginField(EditText editText) {
        loginField = editText;
        ThemeHelper.hideKeyboardOnDone(editText);
    }

    public void setPasswordField(EditText editText) {
        passwordField = editText;
        ThemeHelper.hideKeyboardOnDone(editText);

        // Labels the keyboard's action key with the login text; the Go action it sends is caught
        // by the listener below.
        editText.setImeActionLabel(getString(StringResources.action_login), EditorInfo.IME_ACTION_GO);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }

                return false;
            }
        });
    }

    public void setLoginButton(Button button) {
        this.loginButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /**
     * The order matters here. loginFailed is cleared and the User is stored on the application
     * before CommunicationService receives the LOGIN action, so replies to this attempt start out
     * unmarked.
     */
    protected void attemptLogin() {
        ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();

        String login = loginField.getText().toString();
        String pass = passwordField.getText().toString();

        if (!validateCredentials(login, pass)) {
            return;
        }

        loginFailed = false;

        zenbefenApplication.setUser(new User(login, pass, true, zenbefenApplication.cloudService.getServerHost()));

        loginInProgress = true;

        Intent intent = new Intent(this, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.LOGIN");
        startService(intent);

        showLoginProgress();
        hideKeyboard();
    }

    protected abstract void showLoginProgress();

    protected abstract void hideLoginProgress();

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown:
     * network, then empty login, then email format via Commons Validator, then empty password. For
     * example, "user@" with no network reports only the offline error.
     */
    protected boolean validateCredentials(String login, String password) {
        ZenbefenApplication zenbefenApplication = (ZenbefenApplication) getApplication();

        if (!zenbefenApplication.isNetworkAvailable()) {
            showErrorResource(StringResources.error_network_is_off);
            return false;
        }

        if (TextUtils.isEmpty(login)) {
            showErrorResource(StringResources.error_email_empty);
            return false;
        } else if (!EmailValidator.getInstance().isValid(login)) {
            showErrorResource(StringResources.error_email_validation_failed);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showErrorResource(StringResources.error_password_empty);
            return false;
        }

        return true;
    }

    /**
     * Records the login in analytics, starts the application's launch intent and finishes this
     * screen so it leaves the back stack.
     */
    protected void openMainScreen() {
        ZenbefenApplication zenbefenApplication = getZenbefenApplication();
        zenbefenApplication.analyticsTracker.trackLogin();

        Intent launchIntent = zenbefenApplication.getLaunchIntent();
        startActivity(launchIntent);

        finish();
    }

    /**
     * Uses the password field's window token; if the manager is null, nothing happens.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    protected abstract void onLoginSuccess();

}
