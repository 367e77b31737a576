/*
 * Shows the confirmation that a reset email was sent and offers a way back to login. It extends a
 * plain Fragment rather than CommunicationFragment, so it receives no server callbacks. The
 * address comes from the "email" argument set by newInstance and is read in onCreateView. The back
 * button passes it to the host's showLogin. onViewCreated then applies theme colours and text
 * styles to the inflated views.
 */
package com.zenbefen.android.fragment.reset;

import android.app.Activity;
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

public class ResetPasswordSuccessFragment extends Fragment {

    private StyledOffsetButton backButton;
    /**
     * Stays null when the fragment is created without arguments, and is then passed to showLogin
     * as null.
     */
    private String email;

    public ResetPasswordSuccessFragment() {
    }

    public static ResetPasswordSuccessFragment newInstance(String email) {
        ResetPasswordSuccessFragment fragment = new ResetPasswordSuccessFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutResources.fr_reset_password_success, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read here, not in onViewCreated, so it is set before the click listener can use it.
            email = bundle.getString("email");
        }

        backButton = (StyledOffsetButton) rootView.findViewById(AppResources.IdResources.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Hosts that do not implement ResetPasswordNavigator ignore the tap.
                if (activity instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) activity).showLogin(email);
                }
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

        // The button uses the theme's primary button style, and the cover image is tinted with the
        // primary colour.
        ThemeHelper.applyStyledButton(backButton, theme, theme.widgetSettings.button.primaryButton);

        ((ImageView) view.findViewById(AppResources.IdResources.cover)).setColorFilter(theme.getPrimaryColor());

        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.IdResources.title),
                theme, theme.getTextStyle(theme.login.resetMessageTextStyle));
    }

}
