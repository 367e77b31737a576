package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Page tile that also shows its value as a level bar and changes it on tap according to the
 * interaction: toggle min/max (BUTTON), add step with wrap-around (STEP), or open the page (PAGE).
 */
public class DimmerTileTemplate extends PageTileTemplate {

    public enum Interaction {
        PAGE,
        BUTTON,
        STEP
    }

    private int levelColor;
    private Interaction interaction = Interaction.PAGE;
    private float step = 1f;

    private DimmerTileTemplate() {
        super(TileMode.DIMMER);
    }

    public DimmerTileTemplate(int id) {
        super(id, TileMode.DIMMER);
    }

    public DimmerTileTemplate(DimmerTileTemplate copy) {
        super(copy);
        this.levelColor = copy.levelColor;
        this.interaction = copy.interaction;
        this.step = copy.step;
    }

    public int getLevelColor() {
        return levelColor;
    }

    public void setLevelColor(int levelColor) {
        this.levelColor = levelColor;
    }

    /**
     * A template read without the key behaves as PAGE.
     */
    public Interaction getInteraction() {
        return interaction == null ? Interaction.PAGE : interaction;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }
}
