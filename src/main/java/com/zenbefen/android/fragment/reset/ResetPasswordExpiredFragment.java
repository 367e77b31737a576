/*
 * Shows the screen for an expired reset link and does not talk to the server itself. The view is
 * inflated in onCreateView, then coloured from the current theme in onViewCreated, which runs
 * afterwards and relies on the fields set there. The only action is a single button that asks the
 * hosting activity, through ResetPasswordNavigator, to show its error screen. Both communication
 * callbacks are empty, so connection changes and server responses have no effect here.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.fragment.CommunicationFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

public class ResetPasswordExpiredFragment extends CommunicationFragment {

    private TextView errorText;
    private StyledOffsetButton newLinkButton;

    public ResetPasswordExpiredFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View root = inflater.inflate(AppResources.LayoutResources.fr_reset_password_expired, container, false);

        errorText = (TextView) root.findViewById(AppResources.IdResources.txt_error);

        newLinkButton = (StyledOffsetButton) root.findViewById(AppResources.IdResources.new_link_button);
        newLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // If the host does not implement ResetPasswordNavigator, or the fragment is
                // detached and getActivity returns null, a tap does nothing.
                if (activity instanceof ResetPasswordNavigator) {
                    ((ResetPasswordNavigator) activity).showError();
                }
            }
        });

        return root;
    }

    //---------------------------------------------------------------------------------------
    //  Lifecycle
    //---------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getCurrentTheme();
        // The background comes from the theme's body colour string, parsed to a colour int by the
        // theme.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ThemeHelper.applyStyledButton(newLinkButton, theme, theme.widgetSettings.button.primaryButton);
        ((ImageView) view.findViewById(AppResources.IdResources.cover)).setColorFilter(theme.getPrimaryColor());
        themeManager.applyTextStyle(errorText, theme, theme.getTextStyle(theme.login.loginErrorTextStyle));
    }

    //---------------------------------------------------------------------------------------
    //  CommunicationFragment methods
    //---------------------------------------------------------------------------------------

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    /**
     * Left empty because this screen sends no requests, so nothing it receives needs handling.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
    }

}
