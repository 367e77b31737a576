/*
 * Lets the user enter and confirm a new password for the reset flow, using the email and reset
 * token from the arguments, and submits it through CommunicationService. passwordWatcher keeps the
 * button enabled only while both fields have text; after a mismatch, matchWatcher also re-checks
 * equality on every edit. submitReset sets resetPending and starts the service. onServerResponse
 * then handles the reset-confirmation reply, or treats any other response that arrives while
 * pending as an error and re-enables the button. Navigation and the progress indicator are left to
 * the host activity through ResetPasswordNavigator.
 */
package com.zenbefen.android.fragment.reset;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.SystemHelper;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.PasswordEditText;
import com.zenbefen.android.widget.StyledOffsetButton;

public class ResetPasswordConfirmFragment extends CommunicationFragment {

    public static ResetPasswordConfirmFragment newInstance(String email, String token) {
        final ResetPasswordConfirmFragment resetPasswordConfirmFragment = new ResetPasswordConfirmFragment();

        final Bundle args = new Bundle(2);
        args.putString("email", email);
        args.putString("token", token);

        resetPasswordConfirmFragment.setArguments(args);
        return resetPasswordConfirmFragment;
    }

    private PasswordEditText newPassword;
    private PasswordEditText confirmPassword;
    private StyledOffsetButton resetButton;
    private TextView errorText;

    private String email;
    private String token;

    /**
     * True from submission until a response is handled; while it is set, responses other than
     * ResetPasswordResponse are shown as errors here.
     */
    private boolean resetPending = false;

    public ResetPasswordConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutResources.fr_reset_password_confirm, container, false);

        resetButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

        errorText = (TextView) view.findViewById(AppResources.IdResources.txt_error);
        newPassword = (PasswordEditText) view.findViewById(AppResources.IdResources.reset_psw);
        newPassword.addTextChangedListener(passwordWatcher);
        confirmPassword = (PasswordEditText) view.findViewById(AppResources.IdResources.reset_psw_confirm);
        confirmPassword.addTextChangedListener(passwordWatcher);

        // The button starts disabled and dimmed; passwordWatcher enables it once both fields have
        // text.
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager themeManager = ThemeManager.getInstance();
        final AppTheme theme = themeManager.getCurrentTheme();

        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        newPassword.applyTheme(theme);
        confirmPassword.applyTheme(theme);

        ThemeHelper.applyStyledButton(resetButton, theme, theme.login.actionButton);
        ThemeHelper.styleHeaderText(newPassword, theme);
        ThemeHelper.styleHeaderText(confirmPassword, theme);
        themeManager.applyTextStyle(errorText, theme, theme.getTextStyle(theme.login.loginErrorTextStyle));

        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.IdResources.prompt), theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        // email and token are read once the views exist; submitReset and the success navigation
        // use them.
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("email");
            token = args.getString("token");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the new-password field unless one of the two fields already has focus, then
        // forces the soft keyboard open in either case.
        if (newPassword.isFocused() || confirmPassword.isFocused()) {
            InputMethodManager imm = (InputMethodManager) newPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            newPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) newPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        if (response instanceof ResetPasswordResponse) {
            final ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) response;

            // type 2: reset confirmation
            if (resetPasswordResponse.getType() == 2) {
                // Progress is hidden before the outcome is checked. Success moves to the
                // confirmation screen with the email; failure re-enables the button and shows the
                // expired-token message.
                if (getActivity() instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) getActivity()).hideProgress();
                }
                if (response.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordNavigator) {
                        ((ResetPasswordNavigator) getActivity()).showResetConfirm(email);
                    }
                } else {
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1f);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(AppResources.StringResources.error_reset_token_expired);
                }
                // Only type 2 replies clear the flag; other ResetPasswordResponse types leave the
                // pending state unchanged.
                resetPending = false;
            }
        } else if (resetPending) {
            // Progress is hidden only for the listed codes, so for any other code the host keeps
            // its indicator while the error is shown.
            short errorCode = response.getCode();
            // server error codes after which the progress is hidden
            if (errorCode == 1005
                    || errorCode == 1001
                    || errorCode == 1002
                    || errorCode == 6
                    || errorCode == 2003) {
                if (getActivity() instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) getActivity()).hideProgress();
                }
            }

            resetButton.setEnabled(true);
            resetButton.setAlpha(1f);
            errorText.setVisibility(View.VISIBLE);

            int res;
            errorText.setVisibility(View.VISIBLE);
            // An action id of -100 is shown as a server-connection error; every other failure is
            // mapped through ErrorMessages.
            if (response.getActionId() == -100) {
                res = AppResources.StringResources.error_connect_to_server;
            } else {
                res = ErrorMessages.getErrorResId(this, response);
            }
            errorText.setText(res);
            resetPending = false;
        }

    }

    @Override
    public void onConnectionChanged(boolean hasConnection) {
    }

    private void submitReset() {
        final String newPsw = newPassword.getText().toString();
        final String confirmPsw = confirmPassword.getText().toString();

        // Only matching passwords, sent while a network connection exists, reach the service; each
        // failure path shows its own message.
        if (TextUtils.equals(newPsw, confirmPsw)) {
            if (SystemHelper.isNetworkConnected(newPassword.getContext())) {
                errorText.setVisibility(View.GONE);
                resetPending = true;
                Activity activity = getActivity();
                if (activity instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) activity).showProgress();
                }
                ((ZenbefenApplication) activity.getApplication()).getCurrentUser().login = email;
                activity.startService(CommunicationService.resetConfirmIntent(activity,
                        email, token, newPsw));
                // The button stays disabled until onServerResponse re-enables it, which blocks a
                // second submission while one is pending.
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
            } else {
                errorText.setText(AppResources.StringResources.error_network_is_off_try);
                errorText.setVisibility(View.VISIBLE);
            }
        } else {
            errorText.setText(AppResources.StringResources.error_password_match);
            errorText.setVisibility(View.VISIBLE);

            // From now on matchWatcher also runs on each edit and clears the error as soon as the
            // fields match. It was added after passwordWatcher, so it runs later and has the final
            // say on the button.
            newPassword.addTextChangedListener(matchWatcher);
            confirmPassword.addTextChangedListener(matchWatcher);
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only checks that both fields have text, not that they match; a mismatch is caught on
            // submit.
            if (!TextUtils.isEmpty(newPassword.getText()) && !TextUtils.isEmpty(confirmPassword.getText())) {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
            } else {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
            }
        }
    };

    private TextWatcher matchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "abc" and "abc" enable the button and hide the error, while "abc" and
            // "ab" disable it and show the mismatch message. Two empty fields count as matching
            // but keep the button disabled.
            if (TextUtils.equals(newPassword.getText(), confirmPassword.getText())) {
                final boolean filled = !TextUtils.isEmpty(newPassword.getText());
                resetButton.setEnabled(filled);
                resetButton.setAlpha(filled ? 1f : 0.5f);
                errorText.setVisibility(View.GONE);
            } else {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
                errorText.setText(AppResources.StringResources.error_password_match);
                errorText.setVisibility(View.VISIBLE);
            }

        }
    };

}
