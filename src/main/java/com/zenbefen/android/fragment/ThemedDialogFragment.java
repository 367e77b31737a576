/*
 * Shows subclass content in a bottom sheet. onCreateDialog creates a BottomSheetDialog with the
 * theme resource that ThemeManager supplies. It then asks the subclass for its view through
 * createContentView, styles that view with the current theme through applyThemeStyle, and only
 * then sets it as the dialog content. Subclasses must implement both abstract methods.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public abstract class ThemedDialogFragment extends DialogFragment {

    public ThemedDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog = new BottomSheetDialog(context, ThemeManager.getInstance().getBottomSheetDialogThemeRes());
        View view = createContentView(LayoutInflater.from(context));
        // Styling runs before setContentView, so the sheet is already themed when it first
        // appears.
        applyTheme(view);
        dialog.setContentView(view);
        return dialog;
    }

    //*********************************
    //Theme
    //*********************************

    protected final void applyTheme(View view) {
        // The theme is read at call time, so a theme switch takes effect at the next dialog
        // creation.
        applyThemeStyle(view, ThemeManager.getInstance().getCurrentTheme());
    }

    protected abstract void applyThemeStyle(View view, AppTheme theme);

    protected abstract View createContentView(LayoutInflater inflater);
}
