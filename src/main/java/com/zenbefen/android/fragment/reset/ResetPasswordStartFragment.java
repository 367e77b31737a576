/*
 * Takes an email address and asks the server to start a password reset for it. A text watcher
 * enables the send button only while the field holds an address that Apache Commons EmailValidator
 * accepts. A tap checks the network, records the address on the current user and in the email
 * field, starts CommunicationService with a reset-start intent, and puts the button into a
 * disabled sending state. The answer arrives in onServerResponse. A successful reset reply of type
 * 0 moves the host to the inbox screen with that same address; a failure, or any other reply,
 * restores the button and may show an error.
 */
package com.zenbefen.android.fragment.reset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.zenbefen.android.widget.StyledOffsetButton;

import org.apache.commons.validator.routines.EmailValidator;

public class ResetPasswordStartFragment extends CommunicationFragment {

    private TextView errorText;

    /**
     * Captured at tap time rather than from the arguments, so showInbox gets the address actually
     * sent; null until the first send.
     */
    private String email;
    private EditText emailField;
    private StyledOffsetButton resetButton;

    public ResetPasswordStartFragment() {
    }

    /**
     * The address is stored under the "email" key, which onViewCreated reads back to prefill the
     * field.
     */
    public static ResetPasswordStartFragment newInstance(String email) {
        ResetPasswordStartFragment fragment = new ResetPasswordStartFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutResources.fr_reset_password_start, container, false);

        emailField = (EditText) rootView.findViewById(AppResources.IdResources.reset_login);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Runs after every edit: text such as "abc" disables the button and dims it to
                // half alpha; a valid address re-enables it at full alpha.
                if (EmailValidator.getInstance().isValid(text)) {
                    // resetButton is assigned later in onCreateView, but no text change can fire
                    // before that, because the prefill happens in onViewCreated.
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1.f);
                } else {
                    resetButton.setEnabled(false);
                    resetButton.setAlpha(0.5f);
                }
            }
        });

        errorText = (TextView) rootView.findViewById(AppResources.IdResources.txt_error);

        resetButton = (StyledOffsetButton) rootView.findViewById(AppResources.IdResources.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                // The network check comes first, so with no connection the error is shown, the
                // button stays usable and no service is started.
                if (!SystemHelper.isNetworkConnected(ctx)) {
                    errorText.setText(AppResources.StringResources.error_network_is_off_try);
                    errorText.setVisibility(View.VISIBLE);
                    return;
                } else errorText.setVisibility(View.GONE);

                email = emailField.getText().toString();

                Activity activity = getActivity();
                if (activity instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) activity).showProgress();
                }

                ZenbefenApplication app = (ZenbefenApplication) activity.getApplication();
                // The current user's login is set to the typed address before the request goes
                // out.
                app.getCurrentUser().login = email;

                Intent intent = CommunicationService.resetStartIntent(activity, email);
                activity.startService(intent);

                // Disabling the button during the request stops repeat taps from sending the same
                // request twice; onServerResponse puts it back on failure.
                resetButton.setText(AppResources.StringResources.action_sending);
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
            }
        });

        return rootView;
    }

    //---------------------------------------------------------------------------------------
    //  Lifecycle
    //---------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ThemeHelper.applyInputTheme(emailField, theme);
        ThemeHelper.applyStyledButton(resetButton, theme, theme.login.actionButton);

        themeManager.applyTextStyle(errorText, theme, theme.getTextStyle(theme.login.loginErrorTextStyle));
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.IdResources.prompt),
                theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Setting the text fires the watcher above, so the button's enabled state matches the
            // prefilled address; setSelection then moves the cursor to its end.
            emailField.setText(bundle.getString("email"));
            emailField.setSelection(emailField.getText().length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = emailField.getContext();
        // Each time the screen resumes, the field takes focus and the soft keyboard is forced
        // open; the null check skips the keyboard if the service is unavailable.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        emailField.requestFocus();
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //---------------------------------------------------------------------------------------
    //  CommunicationFragment methods
    //---------------------------------------------------------------------------------------

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // Progress is hidden for every response, before its type is looked at.
        if (getActivity() instanceof ResetPasswordNavigator) {
            ((ResetPasswordNavigator) getActivity()).hideProgress();
        }
        if (response instanceof ResetPasswordResponse) {
            ResetPasswordResponse resetResponse = (ResetPasswordResponse) response;
            int type = resetResponse.getType();
            // Only type 0 is handled; a reset reply of any other type leaves the button in its
            // sending state.
            if (type == 0) {
                if (response.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordNavigator) {
                        ((ResetPasswordNavigator) getActivity()).showInbox(email);
                    }
                } else {
                    resetButton.setText(AppResources.StringResources.action_send);
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1.f);

                    errorText.setVisibility(View.VISIBLE);
                    // Code 6 gets its own message, error_reset_token_sent; every other failure
                    // code shows error_unknown.
                    if (response.getCode() == 6)
                        errorText.setText(AppResources.StringResources.error_reset_token_sent);
                    else
                        errorText.setText(AppResources.StringResources.error_unknown);
                }
            }
        } else {
            // Any reply that is not a reset reply is treated as the end of the request, so the
            // button is restored whether or not it succeeded.
            resetButton.setText(AppResources.StringResources.action_send);
            resetButton.setEnabled(true);
            resetButton.setAlpha(1.f);

            if (!response.isSuccess()) {
                errorText.setVisibility(View.VISIBLE);
                // An action id of -100 maps to the connect-to-server message; otherwise
                // ErrorMessages picks the text from the response.
                int textId = response.getActionId() == -100 ?
                        AppResources.StringResources.error_connect_to_server
                        : ErrorMessages.getErrorMessage(this, response);
                errorText.setText(textId);
            }

            // CommunicationService is stopped after every non-reset reply, whether or not it
            // succeeded.
            Activity activity = getActivity();
            Intent intent = new Intent(activity, CommunicationService.class);
            activity.stopService(intent);
        }
    }

}
