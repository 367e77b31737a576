package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Step control laid out vertically; same settings as Step.
 */
public class VerticalStep extends Step {

    public VerticalStep() {
        super(WidgetType.VERTICAL_STEP);
        // Keeps the type's default size.
    }
}
