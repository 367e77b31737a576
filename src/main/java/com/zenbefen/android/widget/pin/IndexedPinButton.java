/*
 * Draws a pin button whose background is a set of index drawables and whose text colour follows
 * the selected state. init sets defaults from resources and the theme manager. Each setter stores
 * its value in a field and then rebuilds only what it affects: the text colours, the background
 * StateListDrawable, or both. The background drawables read color, index, strokeWidth, typeface,
 * indexName and indexSpacing when they are built, so a change to any of these shows only after
 * updateBackground runs again. Colour, index and index name are carried through SavedState; the
 * other fields are not saved.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.ThemeManager;

public class IndexedPinButton extends AppCompatButton {

    /**
     * Text colour for the selected state. setColor overwrites it, so a setActiveColors call must
     * come after any setColor to take effect.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * Colour handed to every background drawable; text colours come from activeColor and
     * inactiveColor instead.
     */
    private int color;
    private Typeface typeface;
    private String indexName;
    /**
     * Stays -1 until setIndex is called, and is passed unchanged to each background drawable.
     */
    private int index;
    private int strokeWidth;
    private float indexSpacing = 0f;

    public IndexedPinButton(Context context) {
        super(context);
        // All three constructors end in init, so the defaults are in place whichever one the
        // inflater uses.
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedPinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; any other Parcelable
        // throws ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setColor, setIndex and setIndexName each rebuild the background, so a restore rebuilds
        // it three times and only the last rebuild sees all three restored values.
        setColor(savedState.savedColor);
        setIndex(savedState.savedIndex);
        setIndexName(savedState.savedIndexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only color, index and indexName are stored; inactiveColor, typeface, strokeWidth and
        // indexSpacing are not, and activeColor comes back equal to color through setColor.
        SavedState savedState = new SavedState(superState);
        savedState.savedColor = this.color;
        savedState.savedIndex = this.index;
        savedState.savedIndexName = this.indexName;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        int savedColor;
        int savedIndex;
        String savedIndexName;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads must follow the write order in writeToParcel: colour, then index, then name.
            this.savedColor = in.readInt();
            this.savedIndex = in.readInt();
            this.savedIndexName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedColor);
            out.writeInt(savedIndex);
            out.writeString(savedIndexName);
        }

        public static final ClassLoaderCreator<SavedState> CREATOR
                = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return createSavedState(in);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                // Both creation paths ignore the class loader, which works here because only two
                // ints and a String are read.
                return createSavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }

            public SavedState createSavedState(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            public SavedState createSavedState(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private void init() {
        // The default colour comes from a resource and also becomes the active text colour, while
        // unselected text is gray.
        color = ContextCompat.getColor(getContext(), R.color.zenbefen_green);
        activeColor = color;
        inactiveColor = Color.GRAY;
        index = -1;

        typeface = ThemeManager.getInstance().getPrimaryTypeface(getContext());
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.switch_stroke);
        indexSpacing = 0f;
        // Text colours and background are built once here so the button draws correctly before any
        // setter runs.
        refreshAppearance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background is rebuilt on attach so its drawables reflect the fields as they are when
        // the view enters a window.
        updateBackground();
    }

    ////////////////////////////////////////////////////////////
    // APPEARANCE

    private void refreshAppearance() {
        updateTextColors();
        updateBackground();
    }

    private void updateTextColors() {
        // ColorStateList uses the first row whose states match, so a selected button uses
        // activeColor and an unselected one uses inactiveColor.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{},
                },
                new int[]{
                        activeColor,
                        inactiveColor,
                        activeColor,
                        activeColor,
                }
        ));
    }

    private void updateBackground() {
        // Each state gets its own IndexedRectDrawable built from the same index, color and
        // strokeWidth, so the background looks the same whether the button is selected, pressed or
        // neither.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, createIndexDrawable(index, color, strokeWidth));
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, createIndexDrawable(index, color, strokeWidth));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createIndexDrawable(index, color, strokeWidth));
        IndexedRectDrawable defaultDrawable = createIndexDrawable(index, color, strokeWidth);
        // WILD_CARD matches any state and is added last, so it cannot take precedence over the
        // rows above.
        stateListDrawable.addState(StateSet.WILD_CARD, defaultDrawable);

        setBackground(stateListDrawable);
    }

    ////////////////////////////////////////////
    // CONFIGURATION

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Changing color also resets activeColor, replacing any colour given to setActiveColors,
        // and then redraws both text and background.
        this.color = color;
        this.activeColor = color;
        refreshAppearance();
        postInvalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        updateBackground();
        postInvalidate();
    }

    public void setActiveColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        // Only the text colours change here; the background keeps using color.
        updateTextColors();
    }

    public void setTextStyle(Typeface typeface, int strokeWidth, float indexSpacing) {
        this.typeface = typeface;
        this.strokeWidth = strokeWidth;
        this.indexSpacing = indexSpacing;
        // These values feed only the background drawables; the typeface of the button's own text
        // is not changed.
        updateBackground();
    }

    public IndexedRectDrawable createIndexDrawable(int index, int color, int strokeWidth) {
        // Index, colour and stroke come from the arguments, while the name, spacing, typeface and
        // the pin_button_index size come from the current fields and resources.
        IndexedRectDrawable indexDrawable = new IndexedRectDrawable(
                index,
                strokeWidth,
                color,
                getResources().getDimensionPixelSize(R.dimen.pin_button_index),
                indexName,
                indexSpacing
        );

        indexDrawable.setTypeface(typeface);
        return indexDrawable;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
        // The name is copied into the drawables when they are built, so the background must be
        // rebuilt to show it.
        updateBackground();
        postInvalidate();
    }

}
