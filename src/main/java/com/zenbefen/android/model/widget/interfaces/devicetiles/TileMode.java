package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Kind of a tile template; the name is the "mode" key of the template JSON.
 */
public enum TileMode {

    PAGE(PageTileTemplate.class),
    BUTTON(ButtonTileTemplate.class),
    DIMMER(DimmerTileTemplate.class);

    private final Class<? extends TileTemplate> templateClass;

    TileMode(Class<? extends TileTemplate> templateClass) {
        this.templateClass = templateClass;
    }

    /**
     * Unknown or null names give PAGE.
     */
    public static TileMode find(String mode) {
        for (TileMode value : values()) {
            if (value.name().equals(mode)) {
                return value;
            }
        }
        return PAGE;
    }

    public Class<? extends TileTemplate> getTemplateClass() {
        return templateClass;
    }
}
