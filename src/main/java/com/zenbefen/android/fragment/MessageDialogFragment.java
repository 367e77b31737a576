/*
 * Shows a themed alert with a message passed in through the fragment arguments and an OK button
 * that only dismisses it.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.ThemeManager;

/**
 * A message with one OK button.
 */
public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        // The message goes in the arguments because the framework rebuilds the fragment with the
        // no-argument constructor and restores only its arguments.
        Bundle args = new Bundle(1);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments give a null message, so the alert shows only its button.
        String message = getArguments() == null ? null : getArguments().getString("message");
        return new AlertDialog.Builder(getActivity(), ThemeManager.getInstance().getDialogThemeRes())
                .setMessage(message)
                .setPositiveButton(AppResources.StringResources.action_ok, null)
                .create();
    }
}
