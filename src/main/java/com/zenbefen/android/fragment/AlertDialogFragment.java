/*
 * Builds a general MaterialDialog alert. The static factories pack a tag, an optional message and
 * string resource ids for the buttons into the arguments. onCreateDialog reads them back,
 * preferring saved state, and onSaveInstanceState writes the same keys. Button clicks and
 * cancellation report the tag to the hosting activity, the parent fragment, or both, whichever
 * implement the matching listener interface. A button id of -1 hides the negative or neutral
 * button.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import cc.zenbefen.export.AppResources;
import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.util.ThemeHelper;

public class AlertDialogFragment extends DialogFragment {

    /**
     * The tag is passed back in every callback so that one listener can tell several dialogs
     * apart.
     */
    protected String tag;
    protected String message;
    /**
     * These are string resource ids, not text. Only negativeText and neutralText are checked
     * against -1, which means the button is not shown.
     */
    protected int positiveText;
    protected int negativeText;
    protected int neutralText;

    /**
     * The arguments hold no negativeText, so onCreateDialog keeps the constructor default
     * action_cancel. This dialog therefore shows OK and Cancel, not OK alone.
     */
    public static AlertDialogFragment newInstance(String tag) {
        return newInstanceWithMessage(tag, null);
    }

    public static AlertDialogFragment newInstanceWithMessage(String tag, String message) {
        return newInstanceWithPositiveText(tag, message, AppResources.StringResources.action_ok);
    }

    public static AlertDialogFragment newInstanceWithPositiveText(String tag, String message, int positiveTextId) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        // The Bundle capacity is only an initial size hint. Putting three entries into it is fine
        // because a Bundle grows as needed.
        Bundle bundle = new Bundle(1);
        bundle.putString("tag", tag);
        bundle.putInt("positiveText", positiveTextId);
        // Leaving out a null message lets onCreateDialog fall back to the alert_default_confirm
        // text.
        if (message != null) {
            bundle.putString("message", message);
        }
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    public static AlertDialogFragment newInstanceWithTwoButtons(String tag, String message, int positiveText, int negativeText) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("tag", tag);
        bundle.putInt("positiveText", positiveText);
        bundle.putInt("negativeText", negativeText);
        if (message != null) {
            bundle.putString("message", message);
        }
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    public static AlertDialogFragment newInstanceWithThreeButtons(String tag, String message,
                                                                  int positiveText, int negativeText, int neutralText) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("tag", tag);
        if (message != null) {
            bundle.putString("message", message);
        }
        bundle.putInt("positiveText", positiveText);
        bundle.putInt("negativeText", negativeText);
        bundle.putInt("neutralText", neutralText);
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    /**
     * The message and the positive label depend on hasSharedToken: exit wording with a shared
     * token, logout wording without one. The negative button stays at the default Cancel.
     */
    public static AlertDialogFragment newLogoutDialog(ZenbefenApplication app) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString("tag", "logout");
        bundle.putString("message", app.getString(app.hasSharedToken() ? AppResources.StringResources.alert_confirm_shared_app_logout : AppResources.StringResources.alert_logout_confirm));
        bundle.putInt("positiveText", app.hasSharedToken() ? AppResources.StringResources.action_exit : AppResources.StringResources.action_logout);
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    /**
     * These defaults apply whenever a key is missing from the arguments. Neutral starts at -1, so
     * only newInstanceWithThreeButtons makes it visible.
     */
    public AlertDialogFragment() {
        positiveText = AppResources.StringResources.action_ok;
        negativeText = AppResources.StringResources.action_cancel;
        neutralText = -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state comes first so that the values written in onSaveInstanceState are reused
        // after the fragment is recreated. The arguments are the source only on first creation.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        if (args != null) {
            tag = args.getString("tag");
            // With no message key or a null message, the default confirm text is shown. The
            // resolved text is stored in message, so it is the text that gets saved later.
            message = args.getString("message", getString(AppResources.StringResources.alert_default_confirm));
            // Each getInt defaults to the current field value. An absent key therefore keeps the
            // constructor default instead of becoming 0.
            positiveText = args.getInt("positiveText", positiveText);
            negativeText = args.getInt("negativeText", negativeText);
            neutralText = args.getInt("neutralText", neutralText);
        }

        MaterialDialog.Builder builder = ThemeHelper.createThemedDialog(getContext())
                .content(message)
                .positiveText(positiveText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The activity and the parent fragment are checked separately, so both are
                        // called if both implement the interface, and neither is called if neither
                        // does.
                        if (getActivity() instanceof PositiveListener) {
                            ((PositiveListener) getActivity()).onPositive(tag);
                        }
                        if (getParentFragment() instanceof PositiveListener) {
                            ((PositiveListener) getParentFragment()).onPositive(tag);
                        }
                    }
                });
        // A negative id of -1 builds the dialog without a negative button or handler.
        if (negativeText != -1) {
            builder.negativeText(negativeText)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (getActivity() instanceof NegativeListener) {
                                ((NegativeListener) getActivity()).onNegative(tag);
                            }
                            if (getParentFragment() instanceof NegativeListener) {
                                ((NegativeListener) getParentFragment()).onNegative(tag);
                            }
                        }
                    });
        }

        if (neutralText != -1) {
            builder.neutralText(neutralText)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (getActivity() instanceof NeutralListener) {
                                ((NeutralListener) getActivity()).onNeutral(tag);
                            }
                            if (getParentFragment() instanceof NeutralListener) {
                                ((NeutralListener) getParentFragment()).onNeutral(tag);
                            }
                        }
                    });
        }

        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones onCreateDialog reads, so a recreated dialog gets the same tag,
        // text and buttons, including the resolved default message.
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
        outState.putString("message", message);
        outState.putInt("positiveText", positiveText);
        outState.putInt("negativeText", negativeText);
        outState.putInt("neutralText", neutralText);
    }

    /**
     * Cancellation goes to CancelListener with the same tag, separately from the button callbacks.
     * As with the buttons, both the activity and the parent fragment may be notified.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof CancelListener) {
            ((CancelListener) getActivity()).onDialogCancelled(tag);
        }
        if (getParentFragment() instanceof AlertDialogFragment.CancelListener) {
            ((CancelListener) getParentFragment()).onDialogCancelled(tag);
        }
    }

    public interface PositiveListener {
        void onPositive(String tag);
    }

    public interface NegativeListener {
        void onNegative(String tag);
    }

    public interface NeutralListener {
        void onNeutral(String tag);
    }

    /**
     * A convenience type for hosts that handle both the positive and the negative button.
     */
    public interface ConfirmListener extends PositiveListener, NegativeListener {

    }

    public interface CancelListener {
        void onDialogCancelled(String tag);
    }

}
