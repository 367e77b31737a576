package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * Shared steps of the picker dialogs.
 */
final class PickerDialogs {

    private PickerDialogs() {
    }

    /**
     * A retained picker keeps its dialog across a configuration change; its dismiss message is
     * dropped with the view so that the dialog is not dismissed along with the old view.
     */
    static void onViewDestroyed(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        if (dialog != null && fragment.getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
    }
}
