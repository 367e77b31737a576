/*
 * Shows a progress dialog with a fixed connecting message, styled by the current theme, that back
 * presses and outside touches do not dismiss.
 */
package com.zenbefen.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.ThemeManager;

/**
 * Shown by BaseActivity while the service is connecting; removed once the connection is up.
 * It cannot be cancelled by the user.
 */
public class ConnectProgressDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, ThemeManager.getInstance().getDialogThemeRes());
        // Only code can dismiss it, so each show needs a matching dismiss.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.dlg_progress, container, false);
        TextView messageView = (TextView) view.findViewById(AppResources.IdResources.message);
        // If the layout lacks the message view, the dialog shows without text.
        if (messageView != null) {
            messageView.setText(AppResources.StringResources.prompt_connecting);
        }
        return view;
    }
}
