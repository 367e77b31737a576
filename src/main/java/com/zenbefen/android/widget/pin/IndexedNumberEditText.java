/*
 * Number input whose background is a state list of two IndexedRectDrawables: one for the focused
 * state and one for every other state. Both are built from the current index, colour, index name,
 * stroke width, corner radius, fill colour and typeface. init, attaching to a window, applyTheme
 * and each setter of these values rebuild that background, because the drawables keep the values
 * they were created with. Colour, index and index name survive instance-state saving through
 * SavedState.
 */
package com.zenbefen.android.widget.pin;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;

public class IndexedNumberEditText extends NumberEditText {

    private float cornerRadius = 0;
    private int backgroundColor = 0;
    /**
     * When false, the drawables receive -1 instead of the real index.
     */
    private boolean indexVisible = true;
    private int index;
    private Typeface typeface;

    private int color;
    private int strokeWidth;
    /**
     * Stroke colours for the focused and unfocused states. Both stay 0 until applyTheme sets them.
     */
    private int focusedStrokeColor;
    private int unfocusedStrokeColor;
    private String indexName;

    public IndexedNumberEditText(Context context) {
        super(context);
        init();
    }

    public IndexedNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexedNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState. Each setter below rebuilds
        // the background, so it is rebuilt three times in turn.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setColor(ss.color);
        setIndex(ss.index);
        setIndexName(ss.indexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.color = color;
        ss.index = index;
        ss.indexName = indexName;

        return ss;
    }

    @Override
    protected void init() {
        super.init();

        // Defaults: green, index -1, the primary typeface and the switch stroke width, later
        // replaced by applyTheme.
        color = ContextCompat.getColor(getContext(), R.color.zenbefen_green);
        index = -1;
        typeface = ThemeManager.getInstance().getPrimaryTypeface(getContext());
        Resources res = getResources();
        strokeWidth = res.getDimensionPixelSize(R.dimen.switch_stroke);

        cornerRadius = 0;
        // Builds the first background from the defaults just set.
        applyIntegerMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyDecimalMode();
    }

    private void applyIntegerMode() {
        applyDecimalMode();
    }

    private void applyDecimalMode() {
        // The focused entry must be added first. A StateListDrawable uses the first entry that
        // matches, and the wildcard matches every state, so adding it first would hide the focused
        // drawable.
        int[] states = new int[]{android.R.attr.state_focused};
        int[] defaultStates = StateSet.WILD_CARD;

        StateListDrawable stateListDrawable = new StateListDrawable();

        IndexedRectDrawable focusedDrawable = createIndexDrawable(index, color, strokeWidth, focusedStrokeColor);
        stateListDrawable.addState(states, focusedDrawable);
        IndexedRectDrawable unfocusedDrawable = createIndexDrawable(index, color, strokeWidth,
                unfocusedStrokeColor);
        stateListDrawable.addState(defaultStates, unfocusedDrawable);

        setBackground(stateListDrawable);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;

        applyIntegerMode();
        postInvalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;

        applyDecimalMode();
        postInvalidate();
    }

    @Override
    public void applyTheme(AppTheme theme) {
        InputField inputField = theme.widgetSettings.inputField;

        Context context = getContext();

        // -1 marks the percentage as unset, and the dp radius is used instead. For example, a 48px
        // edit-text height at 50% gives a 24px radius.
        if (inputField.getCornerRadiusInPercent() != -1) {
            cornerRadius = getResources().getDimensionPixelSize(
                    R.dimen.edittext_height) * inputField.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = ThemeHelper.dpToPx(inputField.getCornerRadius(), context);
        }

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());
        typeface = ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(theme));
        setTypeface(typeface);
        setTextColor(theme.parseColor(textStyle));
        setHintTextColor(theme.parseColor(textStyle.getColor(), inputField.getHintAlpha()));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());

        focusedStrokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        unfocusedStrokeColor = theme.parseColor(inputField.getStrokeColor(),
                inputField.getStrokeUnselectedAlpha());

        // A background colour of -1 means none, stored as 0, which is fully transparent.
        backgroundColor = inputField.getBackgroundColor() == -1 ? 0
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        strokeWidth = (int) ThemeHelper.dpToPx(inputField.getStrokeWidth(), context);

        // Rebuilds the background so the themed stroke, radius, fill and typeface take effect.
        applyDecimalMode();
    }

    public IndexedRectDrawable createIndexDrawable(int index, int color, int strokeWidth, int strokeColor) {
        // Creates the drawable with the current corner radius and index name, then sets its stroke
        // colour, fill colour and typeface.
        IndexedRectDrawable drawable = new IndexedRectDrawable(indexVisible ? index : -1, strokeWidth, color,
                getResources().getDimensionPixelSize(R.dimen.pin_button_index),
                indexName, cornerRadius);
        drawable.setStrokeColor(strokeColor);
        drawable.setBackgroundColor(backgroundColor);
        drawable.setTypeface(typeface);
        return drawable;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;

        applyDecimalMode();
        postInvalidate();
    }

    /**
     * Holds colour, index and index name alongside the superclass state. writeToParcel and the
     * Parcel constructor must keep the same field order: color, index, indexName.
     */
    static class SavedState extends BaseSavedState {

        /**
         * Both createFromParcel variants build from the parcel alone; the class loader argument is
         * not used.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return parseSavedState(in);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return parseSavedStateWithLoader(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return createArray(size);
            }

            public SavedState parseSavedStateWithLoader(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            public SavedState parseSavedState(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] createArray(int size) {
                return new SavedState[size];
            }
        };

        int color;
        int index;
        String indexName;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.index = in.readInt();
            this.indexName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
            out.writeInt(index);
            out.writeString(indexName);
        }
    }

}
