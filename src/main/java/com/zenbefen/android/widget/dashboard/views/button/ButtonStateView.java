/*
 * Draws a themed push-or-toggle button as a text view whose background is painted by hand: a
 * circle or a rounded rectangle, outlined when unselected and filled when selected, with the label
 * drawn on top. Touches go through onTouchEvent to a gesture detector whose callbacks hit-test the
 * drawn shape and then call updateSelection. updateSelection sets the selected state, which
 * recolors and relabels through setSelected, and then notifies the listener. onMeasure stores the
 * content bounds and a width limit, and onDraw turns them into the shape radius, so the radius and
 * the hit area are only valid after a measure and a draw. Colors, stroke width and label texts
 * survive state saving through the nested saved-state parcel.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public class ButtonStateView extends FontSizeDependentTextView {

    /**
     * Receives every selection change made by touch, including the release half of a push; direct
     * setSelected calls do not reach it.
     */
    public interface ButtonStateListener {
        void onSelectedChanged(boolean selected);
    }

    /**
     * All four public background setters do nothing, so callers cannot replace the painted shape;
     * initialize reaches the real setter through super to make the background color 0, which is
     * transparent.
     */
    @Override
    public void setBackgroundResource(int resId) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackground(Drawable background) {
    }

    private ButtonStateListener onSelectedChangedListener;

    private GestureDetectorCompat gestureDetector;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final RectF bounds;

    /**
     * Stroke width in pixels; onDraw also subtracts it from the radius, so the outline, which is
     * centered on the radius, stays inside the bounds.
     */
    private int strokeWidth;
    private int color;
    private int cornerRadius;
    /**
     * A value of 0 or more makes onDraw derive the corner radius from the shape height as a
     * percentage and ignore cornerRadius; a negative value selects cornerRadius.
     */
    private int cornerRadiusInPercent;
    private int textSelectedColor;
    /**
     * Widest shape onDraw may use, computed in onMeasure from splitCount.
     */
    private float maxSize = 0;

    final static int STYLE_ROUND = 0;
    final static int STYLE_RECTANGLE = 1;

    private int style = STYLE_ROUND;
    /**
     * Number of buttons sharing the width; it is only read in onMeasure.
     */
    private int splitCount = 2;

    /**
     * Half-size of the shape, derived in onDraw and also used by the round hit test, so before the
     * first draw it is 0 and round-style presses are rejected.
     */
    private float radius;

    private String textOff;
    private String textOn;
    private String valueText;
    /**
     * When true, the text always follows selection (textOn or textOff); when false, valueText is
     * shown unless it is empty.
     */
    private boolean stateTextEnabled;
    /**
     * Push mode keeps the button selected only while it is pressed; otherwise each press toggles
     * selection.
     */
    private boolean pushMode = true;
    /**
     * Every measure sets this so the next draw recomputes the radius; only the rectangle branch
     * clears it.
     */
    private boolean sizeDirty;

    public ButtonStateView(Context context) {
        super(context);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();

        initialize();
    }

    /**
     * Runs from the constructor after the paints and bounds exist, because it configures
     * strokePaint.
     */
    private void initialize() {
        this.setMaxLines(1);
        setFontSize(FontSize.LARGE);

        // Default 1dp outline until applyTheme or a restored state supplies another width.
        strokeWidth = (int) ThemeHelper.dpToPx(1, getContext());
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);

        super.setBackgroundColor(0);

        // The callbacks split a press into an early stage (onShowPress) and a tap-up; showPressed
        // records whether the early stage already acted, so onSingleTapUp does not act a second
        // time.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            private boolean showPressed = false;

            @Override
            public boolean onDown(MotionEvent e) {
                showPressed = false;

                // Returning false for a point outside the shape makes onTouchEvent return false
                // for the down event, so the rest of that gesture is not delivered to this view.
                if (style == STYLE_ROUND) {
                    return isPointInCircle(e.getX(), e.getY());
                } else {
                    return isPointInBounds(e.getX(), e.getY());
                }
            }

            @Override
            public void onShowPress(MotionEvent e) {
                showPressed = true;

                if (pushMode) {
                    // Keeps a scrolling parent from taking over the held press; onTouchEvent
                    // releases this on up, cancel or outside.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    updateSelection(true);
                } else {
                    // Toggle mode flips the selection at press time, so the change shows while the
                    // finger is still down.
                    updateSelection(!isSelected());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pushMode) {
                    // A quick tap ends before onShowPress fires; push mode then flashes the
                    // selected look for 50 ms, notifying the listener with true and then false.
                    if (!showPressed) {
                        updateSelection(true);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSelection(false);
                            }
                        }, 50);
                    }
                } else {
                    if (!showPressed) {
                        updateSelection(!isSelected());
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Long press is disabled, so holding the finger never produces a long-press callback.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only the colors, the stroke width, the three texts and stateTextEnabled go into the
        // parcel; style, split count, push mode and corner values are not stored here.
        ButtonStateSavedState ss = new ButtonStateSavedState(superState);

        ss.color = color;
        ss.strokeWidth = strokeWidth;
        ss.textSelectedColor = textSelectedColor;

        ss.textOff = textOff;
        ss.textOn = textOn;
        ss.valueText = valueText;
        ss.stateTextEnabled = stateTextEnabled;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState above; any other Parcelable fails this
        // cast.
        ButtonStateSavedState ss = (ButtonStateSavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Stroke width and selected text color are restored before setColor repaints, and setColor
        // repaints only if the restored color differs from the current one.
        strokeWidth = ss.strokeWidth;
        textSelectedColor = ss.textSelectedColor;
        strokePaint.setStrokeWidth(strokeWidth);
        setColor(ss.color);

        // All four text fields are assigned before the setters because each setter runs
        // applyTextSize, which reads all of them, so even the first call picks the restored text.
        textOff = ss.textOff;
        textOn = ss.textOn;
        valueText = ss.valueText;
        stateTextEnabled = ss.stateTextEnabled;
        setLabels(textOff, textOn);
        setValueText(valueText);
        setState(stateTextEnabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The text color swaps on every selection change, but the label switches only when
        // stateTextEnabled; otherwise the text chosen by applyTextSize stays.
        setTextColor(selected ? textSelectedColor : color);
        if (stateTextEnabled) {
            setText(selected ? textOn : textOff);
        }

        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Centers the label over the centered shape that onDraw paints.
        this.setGravity(Gravity.CENTER);
    }

    /**
     * Converts themed dp values to pixels and reads the corner percentage that decides in onDraw
     * whether cornerRadius is used; the shape color is not set here but comes from setColor.
     */
    public void applyTheme(AppTheme appTheme) {
        ButtonStyle buttonStyle = appTheme.widget.button;

        strokeWidth = (int) ThemeHelper.dpToPx(buttonStyle.getStroke(), getContext());
        cornerRadius = (int) ThemeHelper.dpToPx(buttonStyle.getCornerRadius(), getContext());
        cornerRadiusInPercent = buttonStyle.getCornerRadiusInPercent();

        strokePaint.setStrokeWidth(strokeWidth);

        textSelectedColor = appTheme.parseColor(buttonStyle.getTextSelectedColor());

        ThemeManager
                .getInstance()
                .applyTextStyle(
                        this, appTheme,
                        appTheme.getTextStyle(buttonStyle.getTextStyle())
                );

        invalidate();
    }

    public ButtonStateListener getOnSelectedChangedListener() {
        return onSelectedChangedListener;
    }

    public void setOnSelectedChangedListener(ButtonStateListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Bounds are the padded content area; onDraw later shrinks them vertically for the
        // rectangle style.
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = getMeasuredWidth() - getPaddingRight();
        bounds.bottom = getMeasuredHeight() - getPaddingBottom();

        sizeDirty = true;

        if (splitCount == 2) {
            maxSize = bounds.width();
        } else {
            // Integer math: with width 300, splitCount 3 and padding 10 on each side, maxSize is
            // 600 / 3 - 20 = 180; a splitCount below 2 is treated as 2, which gives the full width
            // minus padding.
            maxSize = 2 * getMeasuredWidth() / Math.max(splitCount, 2) - getPaddingLeft() - getPaddingRight();
        }
    }

    private boolean isPointInCircle(float x, float y) {
        // Compares each axis distance with radius, so it accepts a square of side 2 * radius
        // around the center.
        return Math.abs(bounds.centerY() - y) < radius && Math.abs(bounds.centerX() - x) < radius;
    }

    private boolean isPointInBounds(float x, float y) {
        // Uses strict comparisons, so a touch exactly on an edge counts as outside.
        return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button handles nothing, so touches pass on to the views behind it.
        if (!this.isEnabled()) {
            return false;
        }

        // This runs before the detector sees the event, so on a quick tap the up clears nothing,
        // and only then does onSingleTapUp start its 50 ms flash.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Toggle mode keeps the selection on release, and it never asked the parent to stop
            // intercepting.
            if (pushMode) {
                if (isSelected()) {
                    updateSelection(false);
                }

                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (sizeDirty) {
            // With bounds 280 x 100, maxSize 280 and stroke 3, radius = 100 / 2 - 3 = 47, and a
            // rectangle is then cut to 94 px high around the center.
            radius = Math.min(maxSize, bounds.height()) / 2 - strokeWidth;
            if (style == STYLE_RECTANGLE) {
                float centerY = bounds.centerY();
                bounds.top = centerY - radius;
                bounds.bottom = centerY + radius;
                // Clearing the flag stops the next draw from shrinking the already cut bounds
                // again; the round style leaves it set and recomputes the radius on each draw from
                // the unchanged bounds.
                sizeDirty = false;
            }
        }
        // The shape is drawn only once the view has a positive size, and a style other than the
        // two constants draws no shape.
        if (width > 0 && height > 0) {
            if (style == STYLE_ROUND) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, isSelected() ? fillPaint : strokePaint);
            } else if (style == STYLE_RECTANGLE) {
                int cornerRadiusValue = cornerRadius;
                if (cornerRadiusInPercent >= 0) {
                    // For example, a height of 94 at 50 percent gives a corner radius of 47, which
                    // rounds the ends fully.
                    cornerRadiusValue = (int) (bounds.height() * cornerRadiusInPercent / 100F);
                }
                canvas.drawRoundRect(bounds, cornerRadiusValue, cornerRadiusValue, isSelected() ? fillPaint : strokePaint);
            }
        }

        // The text is drawn last so it sits on top of the filled shape.
        super.onDraw(canvas);
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public int getColor() {
        return color;
    }

    /**
     * Both paints share the shape color, so the selected fill and the unselected outline match;
     * the unselected text color takes the new value only at the next setSelected.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;

            strokePaint.setColor(color);
            fillPaint.setColor(color);
            invalidate();
        }
    }

    public int getStyle() {
        return style;
    }

    /**
     * splitCount is stored without a new layout request, so it changes maxSize only from the next
     * onMeasure; only a style change triggers a redraw.
     */
    public void setStyle(int style, int splitCount) {
        this.splitCount = splitCount;
        if (this.style != style) {
            this.style = style;
            invalidate();
        }
    }

    public void setLabels(String textOff, String textOn) {
        this.textOff = textOff;
        this.textOn = textOn;
        applyTextSize();
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        applyTextSize();
    }

    public void setState(boolean state) {
        this.stateTextEnabled = state;
        applyTextSize();
    }

    /**
     * Chooses the visible text: the state labels when stateTextEnabled; otherwise valueText,
     * falling back to the label for the current selection when valueText is null or empty.
     */
    private void applyTextSize() {
        if (stateTextEnabled) {
            if (isSelected()) {
                setText(textOn);
            } else {
                setText(textOff);
            }
        } else {
            if (TextUtils.isEmpty(valueText)) {
                if (isSelected()) {
                    setText(textOn);
                } else {
                    setText(textOff);
                }
            } else {
                setText(valueText);
            }
        }
    }

    /**
     * Sets the selection and notifies the listener on every call, without comparing against the
     * previous state.
     */
    private void updateSelection(boolean selection) {
        setSelected(selection);
        invalidate();
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(selection);
        }
    }

    /**
     * Parcel layout is the superclass state, three ints, three strings, then stateTextEnabled as
     * int 1 or 0; the reading constructor must follow the same order.
     */
    static class ButtonStateSavedState extends View.BaseSavedState {

        int color;
        int strokeWidth;
        int textSelectedColor;

        String textOff;
        String textOn;
        String valueText;
        boolean stateTextEnabled;

        ButtonStateSavedState(Parcelable superState) {
            super(superState);
        }

        private ButtonStateSavedState(Parcel in) {
            super(in);
            this.color = in.readInt();
            this.strokeWidth = in.readInt();
            this.textSelectedColor = in.readInt();

            this.textOff = in.readString();
            this.textOn = in.readString();
            this.valueText = in.readString();

            // Any stored value other than 1 reads as false.
            this.stateTextEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.color);
            out.writeInt(this.strokeWidth);
            out.writeInt(this.textSelectedColor);

            out.writeString(this.textOff);
            out.writeString(this.textOn);
            out.writeString(this.valueText);

            out.writeInt(stateTextEnabled ? 1 : 0);
        }

        //required field that makes Parcelables from a Parcel
        public static final ClassLoaderCreator<ButtonStateSavedState> CREATOR =
                new ClassLoaderCreator<ButtonStateSavedState>() {
                    // The class loader argument is ignored; both creation paths read the same
                    // layout.
                    public ButtonStateSavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new ButtonStateSavedState(in);
                    }

                    public ButtonStateSavedState createFromParcel(Parcel src) {
                        return new ButtonStateSavedState(src);
                    }

                    public ButtonStateSavedState[] newArray(int size) {
                        return new ButtonStateSavedState[size];
                    }
                };
    }

}
