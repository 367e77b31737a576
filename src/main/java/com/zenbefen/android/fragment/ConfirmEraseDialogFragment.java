/*
 * Shows an erase confirmation in a project-themed dialog. The static helpers build the pluralized
 * message. newInstance stores the message and a tag as arguments, and onCreateView inflates the
 * layout and wires both buttons to one shared click listener. onViewCreated restores the message
 * and tag, from saved state first, and shows the message. applyStyle paints the icon, the erase
 * button and the warning text in the theme's critical color. A click on erase reports the tag to
 * an EraseListener activity, and any click closes the dialog.
 */
package com.zenbefen.android.fragment;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.StyledOffsetButton;

public final class ConfirmEraseDialogFragment extends ProjectThemedDialogFragment {

    private String message;
    private String tag;

    private TextView messageView;
    private TextView undoneView;
    private ImageView iconView;
    private StyledOffsetButton eraseButton;
    private StyledOffsetButton cancelButton;

    /**
     * The count does two jobs: it picks the plural form and it is substituted into that form. The
     * result then fills format_be_erased. For example, count 3 selects the plural variant for 3
     * with 3 inserted.
     */
    public static String getDatastreamsEraseMessage(Context context, int count) {
        Resources res = context.getResources();
        return res.getString(AppResources.StringResources.format_be_erased,
                res.getQuantityString(R.plurals.datastreams, count, count));
    }

    public static String getDevicesEraseMessage(Context context, int count) {
        Resources res = context.getResources();
        return res.getString(AppResources.StringResources.format_be_erased,
                res.getQuantityString(R.plurals.devices, count, count));
    }

    public static ConfirmEraseDialogFragment newInstance(String message, String tag) {
        ConfirmEraseDialogFragment fragment = new ConfirmEraseDialogFragment();
        Bundle args = new Bundle(2);
        args.putString("msg", message);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.dlg_confirm_erase_report_data, container, false);
        messageView = (TextView) view.findViewById(AppResources.IdResources.message);
        undoneView = (TextView) view.findViewById(AppResources.IdResources.undone);
        iconView = (ImageView) view.findViewById(AppResources.IdResources.icon);
        eraseButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.action_erase);
        cancelButton = (StyledOffsetButton) view.findViewById(AppResources.IdResources.action_cancel);
        // clickListener is a field initializer, which runs before the constructor body, so it is
        // already set when the view is created.
        eraseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes priority over the arguments, which keeps the message and tag after the
        // fragment is recreated.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        if (args != null) {
            message = args.getString("msg");
            tag = args.getString("tag");
        }

        // If neither bundle held msg, message stays null and the view is given null text.
        messageView.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msg", message);
        outState.putString("tag", tag);
    }

    @Override
    protected void applyStyle(View view, AppTheme theme, ProjectStyle project) {
        // The base style is applied first so that the settings below override it.
        super.applyStyle(view, theme, project);
        ThemeManager theming = ThemeManager.getInstance();

        // Both text views take their text style from the low energy alert purchases style.
        Purchases.LowEnergyAlertStyle purchasesStyle = theme.purchases.lowEnergyAlert;

        int criticalColor = theme.getCriticalColor();
        // SRC_ATOP tints the icon's visible pixels with the critical color and keeps its
        // transparency.
        iconView.setColorFilter(criticalColor, PorterDuff.Mode.SRC_ATOP);
        ThemeHelper.applyStyledButton(eraseButton, theme, theme.widgetSettings.button.criticalButton);
        ThemeHelper.applyStyledButton(cancelButton, theme, theme.widgetSettings.button.secondaryButton1);

        theming.applyTextStyle(messageView, theme.getTextStyle(purchasesStyle.messageTextStyle));
        theming.applyTextStyle(undoneView, theme.getTextStyle(purchasesStyle.messageTextStyle));

        // Set after applyTextStyle, because otherwise the text style's color would replace the
        // critical color on the undone line.
        undoneView.setTextColor(criticalColor);
    }

    public interface EraseListener {
        void onErase(String tag);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Only the erase button reports, and only to the activity. Cancel, and any other
            // clicked view, just closes the dialog, and a parent fragment is never told.
            if (id == AppResources.IdResources.action_erase) {
                if (getActivity() instanceof EraseListener) {
                    ((EraseListener) getActivity()).onErase(tag);
                }
            }

            // Dismissal happens after the listener call, so the activity handles the erase while
            // the dialog is still attached.
            dismiss();
        }
    };

}
