/*
 * A bottom sheet with one wheel picker and a toolbar that has a close action. createContentView
 * calls inflateContent, whose default initWheel builds the subclass adapter, lets the subclass
 * configure the wheel and registers this fragment as the change listener. It then sets the toolbar
 * title and menu. Theming adds toolbar and header styling on top of the picker colors. Tapping
 * close calls onCloseClicked and then dismisses the sheet, and onDestroyView removes the listener.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;

import kankan.wheel.widget.WheelView;

public abstract class WheelBottomSheetFragment extends PickerThemedDialogFragment implements kankan.wheel.widget.OnWheelChangedListener {

    protected kankan.wheel.widget.adapters.AbstractWheelTextAdapter wheelAdapter;
    protected WheelView wheel;
    protected Toolbar toolbar;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The content is inflated first because the toolbar is looked up inside that view.
        View view = inflateContent(inflater);

        toolbar = (Toolbar) view.findViewById(AppResources.IdResources.toolbar);
        toolbar.setTitle(getTitle());
        setupToolbar(toolbar);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes wheel.addChangingListener(this) from initWheel; an override of inflateContent that skips initWheel
        // leaves wheel null here.
        wheel.removeChangingListener(this);
    }

    @Override
    protected void applyThemeStyle(View view, AppTheme theme) {
        super.applyThemeStyle(view, theme);
        ThemeHelper.applyToolbarTheme(toolbar, theme);

        // ThemedDialogFragment calls createContentView before applyTheme, so setupToolbar has
        // already inflated the menu that contains this item.
        ActionMenuItemView actionMenuItemView = (ActionMenuItemView) view.findViewById(AppResources.IdResources.action_close);
        ThemeHelper.styleHeaderText(actionMenuItemView, theme);
    }

    protected View inflateContent(LayoutInflater inflater) {
        // There is no parent at inflation time. The bottom sheet dialog attaches the view later
        // through setContentView.
        View view = inflater.inflate(AppResources.LayoutResources.dlg_bottomsheet_onewheel, null);
        initWheel(view);
        return view;
    }

    protected void initWheel(View view) {
        wheel = (WheelView) view.findViewById(AppResources.IdResources.wheel);
        // The adapter is built from the inflated view's context and is kept in wheelAdapter for
        // subclasses to use.
        wheelAdapter = createWheelAdapter(view.getContext());
        wheel.setViewAdapter(wheelAdapter);
        setupWheel(wheel, wheelAdapter);
        // The listener is registered last, so changes setupWheel makes to the wheel are not
        // delivered to this fragment through this registration.
        wheel.addChangingListener(this);
    }

    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(AppResources.DialogLayoutResources.bottomsheet_dialog);
        ActionMenuItemView actionMenuItemView = (ActionMenuItemView) toolbar.findViewById(AppResources.IdResources.action_close);
        actionMenuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
                // The close handler runs before the sheet is dismissed. dismissAllowingStateLoss
                // lets the close still go through if the host's state has already been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    //*********************************
    //Abstract methods
    //*********************************
    protected abstract String getTitle();

    protected abstract kankan.wheel.widget.adapters.AbstractWheelTextAdapter createWheelAdapter(Context context);

    protected abstract void setupWheel(WheelView wheelView, kankan.wheel.widget.adapters.AbstractWheelTextAdapter wheelAdapter);

    protected abstract void onCloseClicked();
}
