/*
 * Keeps two separate sets of tile color, icon color, text color, text and icon name, one for the
 * on state and one for the off state, plus push mode and label visibility. The copy constructor
 * builds fresh State objects, so editing a copied template's states leaves the source alone. The
 * template-level tile color is read and written through the off state, so getTileColor and
 * getStateOff().getTileColor() always agree.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

/**
 * Template of a tile that writes its pin's max (on) or min (off) when tapped, switching (or, in
 * push mode, while pressed). Each state has its own colors, text and icon.
 */
public class ButtonTileTemplate extends TileTemplate {

    /**
     * The look of one state; copy takes every field from the source, strings by reference.
     */
    public static class State {

        private int tileColor;
        private int iconColor;
        private int textColor;
        private String text;
        private String iconName;

        public State() {
        }

        /**
         * Delegates to copy, so the argument must not be null.
         */
        public State(State copy) {
            copy(copy);
        }

        public void copy(State src) {
            this.tileColor = src.tileColor;
            this.iconColor = src.iconColor;
            this.textColor = src.textColor;
            this.text = src.text;
            this.iconName = src.iconName;
        }

        public int getTileColor() {
            return tileColor;
        }

        public void setTileColor(int tileColor) {
            this.tileColor = tileColor;
        }

        public int getIconColor() {
            return iconColor;
        }

        public void setIconColor(int iconColor) {
            this.iconColor = iconColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }
    }

    /**
     * Both states start with zero colors and null text and icon name until set.
     */
    private State stateOn = new State();
    private State stateOff = new State();
    private boolean pushMode;
    /**
     * Labels start visible.
     */
    private boolean labelsVisibility = true;

    private ButtonTileTemplate() {
        // Sets only the mode; no id is passed.
        super(TileMode.BUTTON);
    }

    public ButtonTileTemplate(int id) {
        super(id, TileMode.BUTTON);
    }

    public ButtonTileTemplate(ButtonTileTemplate copy) {
        super(copy);
        // New State objects rather than shared references keep the two templates independent.
        this.stateOn = new State(copy.stateOn);
        this.stateOff = new State(copy.stateOff);
        this.pushMode = copy.pushMode;
        this.labelsVisibility = copy.labelsVisibility;
    }

    /**
     * The tile color is the off state's color.
     */
    @Override
    public int getTileColor() {
        return stateOff.getTileColor();
    }

    @Override
    public void setTileColor(int color) {
        // Writes only the off state's color; the on state keeps its own.
        stateOff.setTileColor(color);
    }

    public State getStateOn() {
        return stateOn;
    }

    public State getStateOff() {
        return stateOff;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public boolean isLabelsVisibility() {
        return labelsVisibility;
    }
}
