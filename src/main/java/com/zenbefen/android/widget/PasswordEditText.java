/*
 * Single-line text field with an icon at its end side that switches the text between masked and
 * plain. The constructors read the icon and the extra touch width from attributes, mask the text
 * and place the icon. applyTheme then sets two icon tints, one for plain text and one for masked
 * text. onTouchEvent turns a finger lift near the icon into a toggle, and togglePasswordVisibility
 * swaps the transformation while keeping the selection. The shown state is saved in a Bundle
 * around the superclass state so it survives recreation.
 */
package com.zenbefen.android.widget;

import com.zenbefen.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.InputField;

/**
 * EditText field that hides/shows text input
 * <p>
 * Option to hide/show text could be customized
 */
@SuppressWarnings("unused")
public class PasswordEditText extends AppCompatEditText {

    private int iconResId;
    private Drawable visibilityIcon;
    private int selectedColor;
    private int unselectedColor;

    /**
     * Fallback for the attribute; getDimensionPixelSize returns a default unchanged, so this
     * counts as 40 px.
     */
    private final int defaultTouchTargetSize = 40;
    private boolean showingPassword = false;

    /**
     * Read once at construction; it decides which side holds the icon and which side is
     * hit-tested.
     */
    private boolean ltr = false;
    private int additionalTouchTarget = 40;

    public PasswordEditText(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    /**
     * Without attributes the default icon is used, and additionalTouchTarget keeps its field value
     * of 40.
     */
    private void readAttributes(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.PasswordEditText);

            iconResId = a.getResourceId(R.styleable.PasswordEditText_drawable_selector, AppResources.DrawableResources.icn_show_pass_white);
            additionalTouchTarget = a.getDimensionPixelSize(R.styleable.PasswordEditText_additionalTouchTargetSize, defaultTouchTargetSize);

            a.recycle();
        } else {
            iconResId = AppResources.DrawableResources.icn_show_pass_white;
        }

        ltr = isLtrLayout();

        setMaxLines(1);
        setSingleLine(true);

        // Text starts masked, and onRestoreInstanceState may unmask it later.
        showingPassword = false;
        hidePassword();

        setSaveEnabled(true);

        // Until applyTheme or the color setters run, both tint colors are still 0.
        setVisibilityIndicator(iconResId);
    }

    private boolean isLtrLayout() {
        return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && visibilityIcon != null) {
            Rect bounds = visibilityIcon.getBounds();
            int eventX = (int) event.getX();
            // The catch area covers the icon, the padding beside it and the extra width. Example:
            // a 48 px icon, 16 px end padding and 40 px extra give 104, so in a 600 px wide
            // left-to-right field a lift at x 496 or more toggles.
            int iconCatchArea = bounds.width() + (ltr ? getPaddingRight() : getPaddingLeft()) + additionalTouchTarget;

            if ((ltr && (eventX >= (getWidth() - iconCatchArea)))
                    || (!ltr && (eventX <= iconCatchArea))) {
                togglePasswordVisibility();

                // Turning the lift into a cancel lets the base field end the gesture without
                // handling it as a tap on the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    public void applyTheme(AppTheme appTheme) {
        ThemeHelper.applyInputTheme(this, appTheme);

        InputField inputTheme = appTheme.widgetSettings.inputField;

        selectedColor = appTheme.parseColor(inputTheme.getStrokeColor(), inputTheme.getStrokeAlpha());
        unselectedColor = appTheme.parseColor(inputTheme.getStrokeColor(), inputTheme.getStrokeUnselectedAlpha());
        updateIconTint(showingPassword);
    }

    /**
     * true picks the color for plain text, false the color for masked text.
     */
    private void updateIconTint(boolean tint) {
        DrawableCompat.setTint(visibilityIcon, tint ? selectedColor : unselectedColor);
    }

    /**
     * Retints at once only while the text is shown; otherwise the new color is used at the next
     * toggle.
     */
    public void setColorSelected(int color) {
        this.selectedColor = color;
        if (showingPassword) {
            DrawableCompat.setTint(visibilityIcon, color);
        }
    }

    public void setColorUnselected(int color) {
        this.unselectedColor = color;
        if (!showingPassword) {
            DrawableCompat.setTint(visibilityIcon, color);
        }
    }


    private void showPassword() {
        setTransformationMethod(null); // show password
    }

    private void hidePassword() {
        setTransformationMethod(PasswordTransformationMethod.getInstance()); // hide password
    }

    public void togglePasswordVisibility() {
        // The selection is saved and then restored, so changing the transformation leaves the
        // cursor and selection where they were.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        if (showingPassword) {
            hidePassword();
        } else {
            showPassword();
        }

        setSelection(selectionStart, selectionEnd);
        // Flipped after the transformation has changed, so the tint below matches the new state.
        showingPassword = !showingPassword;

        updateIconTint(showingPassword);
    }

    @Override
    protected void finalize() throws Throwable {
        visibilityIcon = null;
        super.finalize();
    }

    public void setVisibilityIndicator(int iconResId) {
        this.iconResId = iconResId;
        // mutate gives this view its own drawable state, so tinting it does not change other uses
        // of the same resource.
        visibilityIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), iconResId).mutate());
        DrawableCompat.setTint(visibilityIcon, showingPassword ? selectedColor : unselectedColor);

        Drawable[] drawables = getCompoundDrawables();

        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];

        // The icon goes in the end slot, which is right in left-to-right layouts and left
        // otherwise, and it replaces whatever was there; the other three drawables are kept.
        setCompoundDrawablesWithIntrinsicBounds(
                ltr ? drawableLeft : visibilityIcon,
                drawableTop,
                ltr ? visibilityIcon : drawableRight,
                drawableBottom);
    }

    private static final String SUPER_STATE_KEY = "SUPER_STATE_KEY";
    private static final String IS_SHOWING_PASSWORD_STATE_KEY = "IS_SHOWING_PASSWORD_STATE_KEY";

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap
        // it.
        savedState.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState());
        savedState.putBoolean(IS_SHOWING_PASSWORD_STATE_KEY, showingPassword);
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            showingPassword = savedState.getBoolean(IS_SHOWING_PASSWORD_STATE_KEY, false);
            // Only the shown case needs any work, because the constructor has already masked the
            // text.
            if (showingPassword) {
                showPassword();
                updateIconTint(showingPassword);
            }
            // A state that is not a Bundle is passed to the superclass unchanged.
            state = savedState.getParcelable(SUPER_STATE_KEY);
        }
        super.onRestoreInstanceState(state);
    }
}
