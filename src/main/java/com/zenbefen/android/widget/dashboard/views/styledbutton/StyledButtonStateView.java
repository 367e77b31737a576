/*
 * Text view that acts as a styled button with a selected state, drawn by ButtonBackgroundDrawable
 * and labelled from on and off state data. Touches reach a GestureDetectorCompat through
 * onTouchEvent: in push mode the view stays selected while held (or for 50 ms after a quick tap)
 * and deselects on up, cancel or outside, while in toggle mode each press flips it. Every
 * selection change goes through updateSelected, which updates the drawable and text via
 * setSelected, shifts the padding during a push and notifies the listener. bind copies the model's
 * states, edge, style, colours and mode.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import cc.zenbefen.export.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.util.ThemeHelper;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public class StyledButtonStateView extends FontSizeDependentTextView {

    public interface OnSelectedChangedListener {
        void onSelectedChanged(boolean selected);
    }

    /**
     * Used both for the drawable's outline and for insetting the hit-test bounds in onLayout.
     */
    private int strokeWidth;
    private int pressOffset;

    /**
     * Hit area in view-local coordinates, inset by half the stroke; it changes only when onLayout
     * sees a changed layout.
     */
    private final RectF bounds = new RectF();
    private GestureDetectorCompat gestureDetector;

    private ButtonBackgroundDrawable backgroundDrawable;

    private final StyledButton.ButtonState onState = new StyledButton.ButtonState();
    private final StyledButton.ButtonState offState = new StyledButton.ButtonState();

    /**
     * Shown instead of the state texts when state is false and this is not empty.
     */
    private String valueText;
    /**
     * When true, the label always comes from the on or off state text.
     */
    private boolean state;
    /**
     * True means a momentary press; false means each press toggles the selection.
     */
    private boolean pushMode = true;

    /**
     * Captured at each press and written back on release.
     */
    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;

    private OnSelectedChangedListener listener;

    /**
     * Ends the brief selection that a quick tap in push mode shows.
     */
    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            updateSelected(false);
        }
    };

    public StyledButtonStateView(Context context) {
        super(context);

        init();
    }

    private void init() {
        pressOffset = (int) ThemeHelper.dpToPx(1, getContext());

        setMaxLines(1);

        strokeWidth = (int) ThemeHelper.dpToPx(2, getContext());

        backgroundDrawable = new ButtonBackgroundDrawable();
        backgroundDrawable.setStroke(strokeWidth);
        // Corners start equal to the 2 dp stroke until applyTheme sets a themed radius.
        backgroundDrawable.setCornersRadius(strokeWidth);

        super.setBackground(backgroundDrawable);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
                // Records whether onShowPress already handled this gesture, so tap-up does not
                // apply the selection a second time.
                private boolean showPressed = false;

                @Override
                public boolean onDown(MotionEvent event) {
                    showPressed = false;
                    // Returning false for a down outside the bounds makes the detector, and so
                    // onTouchEvent, report the down as unhandled, and the view then gets no
                    // further events of that gesture.
                    if (hitTest(event.getX(), event.getY())) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent event) {
                    showPressed = true;
                    if (pushMode) {
                        // Stops a scrolling parent from taking over the held press; onTouchEvent
                        // allows interception again on release.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        updateSelected(true);
                    } else {
                        updateSelected(!isSelected());
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    // A tap released before onShowPress fires: push mode shows the press for 50
                    // ms, toggle mode flips the selection here instead.
                    if (pushMode) {
                        if (!showPressed) {
                            updateSelected(true);
                            postDelayed(releaseRunnable, 50);
                        }
                    } else {
                        if (!showPressed) {
                            updateSelected(!isSelected());
                        }
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                }

                @Override
                public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                    return true;
                }
            });
        // With long press off, a long hold gets no separate callback and ends through the normal
        // release path.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops a pending release so it cannot run after the view leaves the window.
        removeCallbacks(releaseRunnable);
    }

    /**
     * Keeps the drawable and the label in step with the selection, whether it changes through
     * touch or through a caller.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        backgroundDrawable.setSelected(selected);
        updateText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setGravity(Gravity.CENTER);
    }

    /**
     * Without a styled-button style, 2 dp stroke and corners and the plain button text style
     * apply. A new stroke reaches the hit bounds only at the next changed layout.
     */
    public void applyTheme(AppTheme theme) {
        StyledButtonStyle styledButtonStyle = theme.widget.styledButton;

        Context context = getContext();

        int radius;

        if (styledButtonStyle == null) {
            strokeWidth = (int) ThemeHelper.dpToPx(2, context);
            radius = (int) ThemeHelper.dpToPx(2, context);
            ThemeManager.getInstance().applyTextStyle(this, theme, theme.getTextStyle(theme.widget.button.getTextStyle()));
        } else {
            strokeWidth = (int) ThemeHelper.dpToPx(styledButtonStyle.getStroke(), context);
            radius = (int) ThemeHelper.dpToPx(styledButtonStyle.getCornersRadius(), context);
            ThemeManager.getInstance().applyTextStyle(this, theme, theme.getTextStyle(styledButtonStyle.getTextStyle()));
        }

        backgroundDrawable.setStroke(strokeWidth);
        backgroundDrawable.setCornersRadius(radius);

        invalidate();
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return listener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a 100 by 40 px view with a 4 px stroke gets hit bounds 2..98 by 2..38.
        if (changed) {
            bounds.left = strokeWidth / 2f;
            bounds.top = strokeWidth / 2f;
            bounds.right = (right - left) - strokeWidth / 2f;
            bounds.bottom = (bottom - top) - strokeWidth / 2f;

            postInvalidate();
        }
    }

    private boolean hitTest(float x, float y) {
        // Strict comparisons make points on the inset edge, or in the half-stroke margin, misses.
        if (x > bounds.left && x < bounds.right) {
            if (y > bounds.top && y < bounds.bottom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing, so touches go on to the views behind it.
        if (!isEnabled()) {
            return false;
        }

        // Handled before the detector because cancel and outside events get no detector callback,
        // so a held push must be released here. On a quick tap the view is not yet selected at
        // ACTION_UP; onSingleTapUp selects it afterwards and releaseRunnable clears it.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (pushMode) {
                if (isSelected()) {
                    updateSelected(false);
                }

                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        return false;
    }

    /**
     * The on state's background becomes the selected colour and the off state's becomes the normal
     * colour. A negative pin index means no pin and an empty valueText; a pin that cannot be found
     * also gives an empty one.
     */
    public void bind(Project project, StyledButton button) {
        onState.copy(button.getOnButtonState());
        offState.copy(button.getOffButtonState());
        backgroundDrawable.setEdge(button.getEdge());
        backgroundDrawable.setStyle(button.getButtonStyle());
        backgroundDrawable.setColors(onState.getBackgroundColor(), offState.getBackgroundColor());
        pushMode = button.isPushMode();

        if (button.getPinIndex() >= 0) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, button);
            valueText = pin == null ? "" : pin.getName();
        } else {
            valueText = "";
        }

        FontSize fontSize = button.getFontSize();
        // The font size is reset only when it differs, which avoids a needless text re-layout.
        if (fontSize != getFontSize()) {
            setFontSize(fontSize);
        }

        invalidate();
        updateText();
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        updateText();
    }

    /**
     * An unchanged value returns early without rebuilding the text.
     */
    public void setState(boolean state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        updateText();
    }

    /**
     * Text colour always follows the current selection. The label is the selected state's text,
     * falling back to the platform on or off string when that is empty; when state is false, a
     * non-empty valueText replaces both.
     */
    private void updateText() {
        String text;

        boolean isSelected = isSelected();
        setTextColor((isSelected ? onState : offState).getTextColor());

        if (state) {
            text = (isSelected ? onState : offState).getText();
            if (TextUtils.isEmpty(text)) {
                text = getContext().getString(isSelected ? AppResources.StringResources.on : AppResources.StringResources.off);
            }
        } else {
            if (TextUtils.isEmpty(valueText)) {
                text = (isSelected ? onState : offState).getText();
                if (TextUtils.isEmpty(text)) {
                    text = getContext().getString(isSelected ? AppResources.StringResources.on : AppResources.StringResources.off);
                }
            } else {
                text = valueText;
            }
        }

        setText(text);
    }

    /**
     * The listener is told even when the selection did not actually change.
     */
    private void updateSelected(boolean selected) {
        setSelected(selected);
        invalidate();

        if (pushMode) {
            if (selected) {
                applyPressPadding();
            } else {
                restorePadding();
            }
        }

        if (listener != null) {
            listener.onSelectedChanged(selected);
        }
    }

    /**
     * Moves the content down by pressOffset while keeping the total vertical padding the same.
     * Example: top 0 and bottom 0 with a 3 px offset give top 3 and bottom -3.
     */
    protected void applyPressPadding() {
        savedPaddingTop = getPaddingTop();
        savedPaddingBottom = getPaddingBottom();

        setPaddingRelative(getPaddingStart(), savedPaddingTop + pressOffset,
                getPaddingEnd(), savedPaddingBottom - pressOffset);
    }

    /**
     * Restores the values saved at the most recent press.
     */
    protected void restorePadding() {
        setPaddingRelative(getPaddingStart(), savedPaddingTop,
                getPaddingEnd(), savedPaddingBottom);
    }

}
