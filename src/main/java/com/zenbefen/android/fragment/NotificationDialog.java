/*
 * Shows a foreground push as an alert dialog and plays its sound once. newInstance packs title,
 * message and sound Uri into the arguments. onCreateDialog builds the dialog from the title and
 * message. onCreate starts the sound and keeps the Ringtone in a field, so that onDestroy of the
 * same instance can stop it.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.ThemeManager;

/**
 * A push notification received while the app is in the foreground: the project name as title, the
 * message, and the sound of the project's notification widget played once.
 */
public class NotificationDialog extends DialogFragment {

    private Ringtone ringtone;

    /**
     * Use this factory: onCreateDialog and onCreate read getArguments() without a null check, so
     * the arguments set here must exist.
     */
    public static NotificationDialog newInstance(String projectName, String message, Uri soundUri) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle(3);
        args.putString("title", projectName);
        args.putString("message", message);
        args.putParcelable("sound", soundUri);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        // A missing or empty project name falls back to the generic notification title string.
        if (title == null || title.isEmpty()) {
            title = getString(AppResources.StringResources.notification_title);
        }
        // The OK button has a null listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity(), ThemeManager.getInstance().getDialogThemeRes())
                .setTitle(title)
                .setMessage(args.getString("message"))
                .setPositiveButton(AppResources.StringResources.action_ok, null)
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Played only when first shown, not again after a rotation.
        if (savedInstanceState == null) {
            Uri soundUri = getArguments().getParcelable("sound");
            Context context = getContext();
            if (soundUri != null && context != null) {
                // The null check covers a Uri for which no Ringtone is returned; in that case the
                // dialog stays silent.
                ringtone = RingtoneManager.getRingtone(context, soundUri);
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a rotation the new instance skipped playback, so its ringtone is null and nothing
        // is stopped there. Closing the dialog while the sound plays cuts it off.
        if (ringtone != null) {
            ringtone.stop();
        }
    }
}
