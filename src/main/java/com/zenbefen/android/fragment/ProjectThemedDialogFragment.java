/*
 * Gives dialogs the look of one project. onCreate sets a title-less style with the app's dialog
 * theme. onViewCreated, which runs after the subclass has built its view, resolves a theme through
 * getAppTheme and passes the view to applyStyle. applyStyle is skipped when no theme is found.
 */
package com.zenbefen.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;

/**
 * Dialog styled with the theme of a project: the one whose id is in the "projectId" argument, or
 * the current theme when there is none. Subclasses style their views in applyStyle.
 */
public abstract class ProjectThemedDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // is done in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, ThemeManager.getInstance().getDialogThemeRes());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppTheme theme = getAppTheme();
        if (theme != null) {
            applyStyle(view, theme, theme.projectStyle);
        }
    }

    protected AppTheme getAppTheme() {
        ThemeManager themeManager = ThemeManager.getInstance();
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();
        // containsKey is required because getInt returns 0 for a missing key, which would look up
        // project 0 instead of using the current theme.
        if (args != null && args.containsKey("projectId") && activity != null) {
            // Assumes the activity's Application is ZenbefenApplication. An unknown id returns
            // null and falls through to the current theme.
            Project project = ((ZenbefenApplication) activity.getApplication()).getProject(args.getInt("projectId"));
            if (project != null) {
                return themeManager.getThemeForProject(project);
            }
        }
        return themeManager.getCurrentTheme();
    }

    /**
     * The base version only paints the background. An override that skips super keeps the default
     * background.
     */
    protected void applyStyle(View view, AppTheme theme, ProjectStyle project) {
        if (project != null) {
            view.setBackgroundColor(project.getBackgroundColor());
        }
    }
}
