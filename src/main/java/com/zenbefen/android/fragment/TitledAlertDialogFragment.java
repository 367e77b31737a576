/*
 * A variant of AlertDialogFragment that adds a title. It always shows a positive and a negative
 * button and never a neutral one. Touches outside the dialog do not cancel it. The button
 * callbacks reach the activity and the parent fragment through the same listener interfaces as the
 * base class, and the title is saved alongside the base class's saved values.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.ThemeHelper;

public class TitledAlertDialogFragment extends AlertDialogFragment {

    protected String title;

    /**
     * The positive label is action_continue. The negative label comes from the constructor
     * default, action_cancel, because this method never sets it.
     */
    public static TitledAlertDialogFragment newInstance(String tag, String title, String message) {
        TitledAlertDialogFragment alertDialogFragment = new TitledAlertDialogFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString("tag", tag);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("positiveText", AppResources.StringResources.action_continue);
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        // Only tag, title, message and positiveText are read. negativeText keeps its constructor
        // default, and neutralText is never used by this dialog.
        if (args != null) {
            tag = args.getString("tag");
            title = args.getString("title");
            message = args.getString("message", getString(AppResources.StringResources.alert_default_confirm));
            positiveText = args.getInt("positiveText", positiveText);
        }

        MaterialDialog alertDialog = ThemeHelper.createThemedDialog(getContext())
                .title(title)
                .content(message)
                .positiveText(positiveText).negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (getActivity() instanceof PositiveListener) {
                            ((PositiveListener) getActivity()).onPositive(tag);
                        }
                        if (getParentFragment() instanceof PositiveListener) {
                            ((PositiveListener) getParentFragment()).onPositive(tag);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (getActivity() instanceof NegativeListener) {
                            ((NegativeListener) getActivity()).onNegative(tag);
                        }
                        if (getParentFragment() instanceof AlertDialogFragment.NegativeListener) {
                            ((NegativeListener) getParentFragment()).onNegative(tag);
                        }
                    }
                })
                .build();

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base class already saves tag, message and the button ids, so only the title is added
        // here.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof CancelListener) {
            ((CancelListener) getActivity()).onDialogCancelled(tag);
        }
        if (getParentFragment() instanceof CancelListener) {
            ((CancelListener) getParentFragment()).onDialogCancelled(tag);
        }
    }
}
