/*
 * Shows a themed no-connection screen in the password-reset flow, with a message and a retry
 * button that asks the host activity to retry the connection. The message is a string resource id
 * passed through the arguments. onCreateView wires the button, and onViewCreated then applies
 * colors and text styles from the current theme.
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

public class NoInternetFragment extends Fragment {

    public static NoInternetFragment newInstance(int message) {
        NoInternetFragment fragment = new NoInternetFragment();

        final Bundle args = new Bundle();
        args.putInt("message", message);

        fragment.setArguments(args);

        return fragment;
    }

    private StyledOffsetButton retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutResources.fr_reset_password_no_internet, container, false);
        retryButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the host activity implements
                // ResetPasswordNavigator.
                if (getActivity() instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) getActivity()).retryConnection();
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

        // The background, the button style and the cover tint are all taken from the theme that is
        // current when the view is created.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));
        ThemeHelper.applyStyledButton(retryButton, theme, theme.widgetSettings.button.primaryButton);

        ((ImageView) view.findViewById(AppResources.IdResources.cover)).setColorFilter(theme.getPrimaryColor());

        TextView textView = (TextView) view.findViewById(AppResources.IdResources.prompt);
        themeManager.applyTextStyle(textView, theme, theme.getTextStyle(theme.login.resetMessageTextStyle));

        Bundle args = getArguments();
        // The message argument is a string resource id; if it is absent, the layout's own prompt
        // text is kept.
        if (args != null && args.containsKey("message")) {
            textView.setText(args.getInt("message", AppResources.StringResources.error_unknown));
        }
    }

}
