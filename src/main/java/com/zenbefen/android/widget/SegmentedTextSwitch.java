/*
 * Horizontal row of equal-width segment buttons, one of which can be marked selected, with a
 * listener told which index was clicked. setItems and setItemResources wrap their labels in a
 * LabelSource and hand it to populate. populate reuses existing buttons, removes extra ones from
 * the end and appends new ones, tagging each with its index and shaping its corners by position.
 * All buttons share itemClickListener, which reads the tag, selects that index and notifies
 * selectionListener. applyTheme and setColor push the theme and the selected fill to every child,
 * and every child is cast to SegmentedButton, so the layout must hold nothing else.
 */
package com.zenbefen.android.widget;

import com.zenbefen.android.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;

public class SegmentedTextSwitch extends LinearLayout {

    private OnSelectionChangedListener selectionListener;

    private int spacing = 0;
    /**
     * Selected fill given to each button; applyTheme replaces it with the theme's selectable
     * button background.
     */
    private int tintColor = Color.GREEN;

    /**
     * Receives the tag index of the clicked button after the selection has already been updated.
     */
    public static interface OnSelectionChangedListener {
        void onSelectionChanged(int index);
    }


    public SegmentedTextSwitch(Context context) {
        super(context);
        initView(context);
    }

    public SegmentedTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SegmentedTextSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public OnSelectionChangedListener getOnSelectionChangedListener() {
        return selectionListener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionListener = selectionChangedListener;
    }

    public void applyTheme(AppTheme appTheme) {
        int childCount = getChildCount();

        tintColor = appTheme.parseColor(appTheme.widgetSettings.button.selectableButton.getBackgroundColor());
        // Each child is themed again and then given tintColor as its selected fill.
        for (int i = 0; i < childCount; i++) {
            SegmentedButton button = (SegmentedButton) getChildAt(i);
            button.applyTheme(appTheme);
            button.setFillColor(tintColor);
        }
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        spacing = (int) ThemeHelper.dpToPx(2, context);
    }

    public void setColor(int color) {
        // An unchanged color returns early and leaves the buttons untouched.
        if (tintColor == color) {
            return;
        }

        this.tintColor = color;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            SegmentedButton zeroButton = (SegmentedButton) getChildAt(i);
            zeroButton.setFillColor(color);
        }
    }

    public void disableItem(int index) {
        // An index outside 0 to childCount - 1 is ignored.
        if (index < 0 || index >= getChildCount()) {
            return;
        }

        getChildAt(index).setEnabled(false);
        // A disabled item is drawn at half opacity and no longer responds to clicks.
        getChildAt(index).setAlpha(0.5F);
    }

    public void enableItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }

        getChildAt(index).setEnabled(true);
        getChildAt(index).setAlpha(1F);
    }

    /**
     * Lets populate read labels from string resources or from plain strings through one path.
     */
    private interface LabelSource {
        int getCount();

        String getLabel(int index);
    }

    public void setItemResources(final int[] stringResIds) {
        populate(new LabelSource() {
            @Override
            public int getCount() {
                return stringResIds.length;
            }

            @Override
            public String getLabel(int index) {
                // Each label is resolved only when populate asks for that index.
                return getResources().getString(stringResIds[index]);
            }
        });
    }

    public void setItems(final String... labels) {
        populate(new LabelSource() {
            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public String getLabel(int index) {
                return labels[index];
            }
        });
    }

    private void populate(LabelSource labelSource) {
        int panelsCount = labelSource.getCount();
        // An empty label list clears every button.
        if (panelsCount == 0) {
            removeAllViews();
            return;
        }

        // Removes the last button until the counts match; for 5 buttons and 3 labels, index 3 is
        // removed twice.
        while (getChildCount() > panelsCount) {
            removeViewAt(panelsCount);
        }

        int childCount = getChildCount();
        // Reused buttons keep their theme, click listener and margins; only text, fill, tag and,
        // for the last one, corners are changed.
        for (int i = 0; i < childCount; i++) {
            SegmentedButton button = (SegmentedButton) getChildAt(i);
            // Labels are shown in upper case.
            button.setText(labelSource.getLabel(i).toUpperCase());
            button.setFillColor(tintColor);
            button.setTag(i);

            // The last reused button, unless it is the first, is rounded on the right only if it
            // is the final segment; otherwise it becomes middle. For example, with 3 buttons and
            // 5 labels, button 2 becomes middle and buttons 3 and 4 are added.
            if (i == childCount - 1 && i > 0) {
                if (childCount == panelsCount) {
                    button.setCornerPosition(SegmentedButton.CORNER_POSITION_RIGHT);
                } else {
                    button.setCornerPosition(SegmentedButton.CORNER_POSITION_MIDDLE);
                }
            }
        }

        //add new controls
        if (panelsCount > childCount) {
            // New buttons take the current global theme, not one passed earlier to applyTheme.
            AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

            for (int i = childCount; i < panelsCount; i++) {
                SegmentedButton button = new SegmentedButton(getContext());
                button.applyTheme(appTheme);
                button.setFillColor(tintColor);
                // The first button is rounded on the left, the last on the right and the others
                // not at all; a single button is rounded on the left only.
                if (i == 0) {
                    button.setCornerPosition(SegmentedButton.CORNER_POSITION_LEFT);
                } else if (i == panelsCount - 1) {
                    button.setCornerPosition(SegmentedButton.CORNER_POSITION_RIGHT);
                } else {
                    button.setCornerPosition(SegmentedButton.CORNER_POSITION_MIDDLE);
                }
                button.setOnClickListener(itemClickListener);

                LayoutParams params = generateDefaultLayoutParams();
                // A 2 dp gap goes before every button except the first.
                if (i > 0) {
                    params.setMarginStart(spacing);
                }
                button.setText(labelSource.getLabel(i).toUpperCase());
                // This tag is the index that itemClickListener reports.
                button.setTag(i);
                styleButton(button, i, params);
                addView(button, params);
            }
        }

        updateWeightSum();
    }

    protected void updateWeightSum() {
        // Since each button has weight 1, a sum equal to the count gives each an equal share;
        // three buttons take a third of the width each, less their margins.
        setWeightSum(getChildCount());
    }

    /**
     * Subclasses can override this to size buttons differently; index is not used here.
     */
    protected void styleButton(AppCompatButton button, int index, LayoutParams layoutParams) {
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.segmented_button_height);
        layoutParams.weight = 1;
    }

    // Allow the user to set the button with the selected index.
    public void setSelectedIndex(int index) {
        // An index outside the range leaves every button unselected, so -1 clears the selection.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((SegmentedButton) getChildAt(i)).setSelected(i == index);
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without an Integer tag are ignored.
            if (tag instanceof Integer) {
                int index = (int) tag;

                // The selection changes before the listener runs, so the listener sees the new
                // state; clicking the already selected item still notifies.
                setSelectedIndex(index);

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(index);
                }
            }
        }
    };

    /**
     * Button with selected and unselected backgrounds and typefaces, rounded on the left, the
     * right or neither side according to its place in the row.
     */
    static final class SegmentedButton extends AppCompatButton {

        public static final int CORNER_POSITION_LEFT = 0;
        public static final int CORNER_POSITION_MIDDLE = 1;
        public static final int CORNER_POSITION_RIGHT = 2;

        private int cornerPosition = CORNER_POSITION_MIDDLE;
        /**
         * Fill of the selected background, written by both setFillColor and applyTheme.
         */
        private int backgroundColor = Color.GREEN;
        private float cornerRadius;

        private Typeface normalTypeface;
        private Typeface selectedTypeface;
        private GradientDrawable selectedDrawable;
        private GradientDrawable unselectedDrawable;
        private View.OnClickListener clickListener;

        public SegmentedButton(Context context) {
            super(context);
            initView();
        }

        public void applyTheme(AppTheme appTheme) {
            Context context = getContext();

            ThemeManager themeManager = ThemeManager.getInstance();

            ButtonStyle.SelectableButtonStyleDetails selectableButtonTheme = appTheme.widgetSettings.button.selectableButton;

            TextStyle normalStyle = appTheme.getTextStyle(selectableButtonTheme.getNormalTextStyle());
            TextStyle selectedStyle = appTheme.getTextStyle(selectableButtonTheme.getSelectedTextStyle());

            // This local is the unselected fill and shadows the field, which holds the selected
            // fill set below.
            int backgroundColor = selectableButtonTheme.getUnselectedBackgroundColor() == -1 ? Color.TRANSPARENT : appTheme.parseColor(selectableButtonTheme.getUnselectedBackgroundColor(), selectableButtonTheme.getUnselectedBackgroundAlpha());
            int borderColor = appTheme.parseColor(selectableButtonTheme.getStrokeColor(), selectableButtonTheme.getStrokeAlpha());

            this.selectedTypeface = themeManager.loadTypeface(context, selectedStyle.getFont(appTheme));
            this.normalTypeface = themeManager.loadTypeface(context, normalStyle.getFont(appTheme));

            int stroke = (int) ThemeHelper.dpToPx(selectableButtonTheme.getStrokeWidth(), context);
            this.cornerRadius = ThemeHelper.dpToPx(selectableButtonTheme.getCornerRadius(), context);
            this.backgroundColor = appTheme.parseColor(selectableButtonTheme.getBackgroundColor());

            // The selected background gets a fill and no stroke.
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(this.backgroundColor);

            unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
            unselectedDrawable.setStroke(stroke, borderColor);
            unselectedDrawable.setColor(backgroundColor);
            unselectedDrawable.setCornerRadius(cornerRadius);

            // Reapplies the corner shape with the new radius, replacing the uniform radius set
            // just above.
            setCornerPosition(cornerPosition); //refresh drawable

            // applyTextStyle uses the normal style; the selected typeface replaces it below only
            // if the button is already selected.
            themeManager.applyTextStyle(this, appTheme, normalStyle);

            int selectedTextColor = appTheme.parseColor(selectedStyle);
            int normalTextColor = appTheme.parseColor(normalStyle);
            // Selected text takes the selected color, and every other state takes the normal
            // color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, StateSet.WILD_CARD},
                    new int[]{selectedTextColor, normalTextColor});
            setTextColor(colorStateList);

            if (isSelected()) {
                setTypeface(selectedTypeface);
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(l);
            clickListener = l;
        }


        private void initView() {
            //no paddings
            setPaddingRelative(0, 0, 0, 0);

            // The selected state is added before the wildcard because a StateListDrawable uses the
            // first entry that matches; in the other order the wildcard would always win.
            StateListDrawable selector = new StateListDrawable();
            selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);

            unselectedDrawable = new GradientDrawable();
            unselectedDrawable.setShape(GradientDrawable.RECTANGLE);

            selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            selector.addState(StateSet.WILD_CARD, unselectedDrawable);

            setBackground(selector);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            if (selected) {
                // Both typefaces are null until applyTheme runs, and until then the current
                // typeface is kept.
                if (selectedTypeface != null) {
                    setTypeface(selectedTypeface);
                }
            } else {
                if (normalTypeface != null) {
                    setTypeface(normalTypeface);
                }
            }
        }

        /**
         * Only the selected background changes; the unselected fill comes from applyTheme.
         */
        public void setFillColor(int fillColor) {
            this.backgroundColor = fillColor;
            selectedDrawable.setColor(fillColor);
            // postInvalidate allows this to be called from a thread other than the UI thread.
            postInvalidate();
        }

        public void setCornerPosition(int cornerPosition) {
            this.cornerPosition = cornerPosition;

            // Radii come in x and y pairs for top-left, top-right, bottom-right and bottom-left;
            // left rounds the first and last pairs, right rounds the middle two.
            switch (cornerPosition) {
                case CORNER_POSITION_LEFT:
                    unselectedDrawable.setCornerRadii(new float[]{
                            cornerRadius,
                            cornerRadius,
                            0,
                            0,
                            0,
                            0,
                            cornerRadius,
                            cornerRadius});
                    selectedDrawable.setCornerRadii(new float[]{
                            cornerRadius,
                            cornerRadius,
                            0,
                            0,
                            0,
                            0,
                            cornerRadius,
                            cornerRadius});
                    break;

                case CORNER_POSITION_RIGHT:
                    unselectedDrawable.setCornerRadii(new float[]{
                            0,
                            0,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            0,
                            0});
                    selectedDrawable.setCornerRadii(new float[]{
                            0,
                            0,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            0,
                            0});
                    break;

                // Middle, and any other value, gives square corners.
                default:
                    unselectedDrawable.setCornerRadius(0);
                    selectedDrawable.setCornerRadius(0);
                    break;
            }

        }
    }
}
