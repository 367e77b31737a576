/*
 * Shows the themed inbox step of the password-reset flow and hands its two actions to the host
 * activity: going back to login, or opening a QR scanner. onCreateView wires the click handlers,
 * and onViewCreated then applies the theme's colors and text styles.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

public class ResetPasswordInboxFragment extends Fragment {

    private StyledOffsetButton backButton;

    public ResetPasswordInboxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.fr_reset_password_inbox, container, false);

        backButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions do nothing unless the host activity implements
                // ResetPasswordNavigator; the back action passes null as the email.
                if (getActivity() instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) getActivity()).showLogin(null);
                }
            }
        });
        view.findViewById(AppResources.IdResources.scan_qr_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) getActivity()).openQrScanner();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager themeManager = ThemeManager.getInstance();
        final AppTheme theme = themeManager.getCurrentTheme();

        // The background, the button, the cover tint and both text styles come from the theme that
        // is current when the view is created.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));
        ThemeHelper.applyStyledButton(backButton, theme, theme.widgetSettings.button.primaryButton);

        ((ImageView) view.findViewById(AppResources.IdResources.cover)).setColorFilter(theme.getPrimaryColor());
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.IdResources.title), theme, theme.getTextStyle(theme.login.resetTitleTextStyle));
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.IdResources.prompt), theme, theme.getTextStyle(theme.login.resetMessageTextStyle));
    }

}
