package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Level display laid out vertically; same settings as LevelDisplay.
 */
public class VerticalLevelDisplay extends LevelDisplay {

    public VerticalLevelDisplay() {
        super(WidgetType.VERTICAL_LEVEL_DISPLAY);
        // Keeps the type's default size.
    }
}
