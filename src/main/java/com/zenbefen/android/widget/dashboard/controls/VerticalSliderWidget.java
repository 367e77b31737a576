/*
 * Vertical slider built on SliderController, with the current value shown in a separate number
 * view instead of the header. updateHeader writes the value text there only when the slider's
 * show-value option is on, onPostBind then binds the title, and applyWidgetTheme styles the number
 * view after the base theme.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public class VerticalSliderWidget extends SliderController {

    public VerticalSliderWidget() {
        super(R.layout.control_vertical_slider);
    }

    @Override
    protected void updateHeader(View view, Slider slider, String text) {
        // With show-value off, the number view is left untouched and keeps any earlier text.
        if (slider.isShowValueOn()) {
            TextView numberView = (TextView) view.findViewById(R.id.value);
            numberView.setText(text);
        }
    }

    @Override
    protected void onPostBind(View view, Project project, Widget widget) {
        bindTitle(view, widget);
    }

    @Override
    protected void applyWidgetTheme(Context context,
                                    View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetTheme(context, view, themeManager, appTheme, widget);
        TextView numberView = (TextView) view.findViewById(R.id.value);
        themeManager.applyTextStyle(numberView, appTheme, appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle()));
    }
}
