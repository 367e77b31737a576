package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Slider laid out vertically; same settings as Slider.
 */
public class VerticalSlider extends Slider {

    public VerticalSlider() {
        super(WidgetType.VERTICAL_SLIDER);
        // Keeps the type's default size.
    }
}
