/*
 * Turns finger drags into joystick readings and draws the pad and the handle to match.
 * onTouchEvent sends each down and move event to followTouch. followTouch scales the touch offset
 * from the view centre by the pixel travel (getTravelX/Y) into movement units, clamps it, and
 * stores it in handleX/handleY. report then passes a rounded value to the listener. onDraw runs
 * the same scaling backwards, so the handle sits under the finger. lastX/lastY hold the last
 * reported values, which setHandlePosition also updates, so the resolution filter in report
 * measures each change from them.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.util.OrientationObserver;
import com.zenbefen.android.util.ThemeHelper;

/**
 * A pad with a round handle that the finger drags. The handle position is reported to the
 * OnJoystickMoveListener in movement units: -rangeX..rangeX and -rangeY..rangeY, 0 at the centre,
 * y growing upwards. Orientation 1 moves along x only, 2 along y only, anything else along both.
 */
public class JoystickView extends View {

    public static final int ORIENTATION_BOTH = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF padRect = new RectF();

    private OnJoystickMoveListener moveListener;

    /**
     * Only 0, 1 and 2 are given meaning by the branches below; the value changes the handle size,
     * which axes can move and the pad shape.
     */
    private int orientation = ORIENTATION_BOTH;
    private OrientationObserver.Orientation screenOrientation = OrientationObserver.Orientation.PORTRAIT;
    private float movementRangeX = 10;
    private float movementRangeY = 10;
    private float moveResolution = 1;
    /**
     * Inversion is applied both in followTouch and in onDraw, so the reported sign flips while the
     * drawn handle still follows the finger.
     */
    private boolean xAxisInverted;
    private boolean yAxisInverted;
    /**
     * When true, lifting or cancelling the touch recentres the handle and always reports 0,0, even
     * if the change is below the resolution.
     */
    private boolean autoReturnToCenter = true;
    private int handleColor = Color.WHITE;

    /**
     * Handle position in movement units.
     */
    private float handleX;
    private float handleY;
    /**
     * Rounded values last passed to onMove, or set by setHandlePosition; report compares new
     * values against these, not against the previous touch.
     */
    private int lastX;
    private int lastY;

    public JoystickView(Context context) {
        super(context);
        init();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        padPaint.setStyle(Paint.Style.FILL);
        padPaint.setColor(Color.DKGRAY);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(handleColor);
    }

    public void applyTheme(AppTheme appTheme, JoystickStyle joystickStyle) {
        padPaint.setColor(appTheme.parseColor(appTheme.widget.getBorderStrokeColor()));
        invalidate();
    }

    //------------------------------- settings -------------------------------

    public void setOnJostickMovedListener(OnJoystickMoveListener listener) {
        this.moveListener = listener;
    }

    public OnJoystickMoveListener getOnJostickMoveListener() {
        return moveListener;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setScreenOrientation(OrientationObserver.Orientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public OrientationObserver.Orientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setMovementRangeX(float movementRangeX) {
        this.movementRangeX = movementRangeX;
        invalidate();
    }

    public float getMovementRangeX() {
        return movementRangeX;
    }

    public void setMovementRangeY(float movementRangeY) {
        this.movementRangeY = movementRangeY;
        invalidate();
    }

    public float getMovementRangeY() {
        return movementRangeY;
    }

    /**
     * Smallest change, in movement units, that is reported as a move.
     */
    public void setMoveResolution(float moveResolution) {
        this.moveResolution = moveResolution;
    }

    public void setXAxisInverted(boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public int getHandleColor() {
        return handleColor;
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        handlePaint.setColor(handleColor);
        invalidate();
    }

    //------------------------------- handle -------------------------------

    /**
     * Puts the handle at x, y (movement units) without telling the listener.
     */
    public void setHandlePosition(int x, int y) {
        // clamp uses the absolute range, so a negative range bounds like a positive one, and a
        // range of 0 pins the axis at 0.
        handleX = clamp(x, movementRangeX);
        handleY = clamp(y, movementRangeY);
        // Syncing lastX/lastY here means a later touch that only nudges the handle from this
        // position stays under the resolution filter.
        lastX = Math.round(handleX);
        lastY = Math.round(handleY);
        invalidate();
    }

    public void moveHandle(int x, int y) {
        setHandlePosition(x, y);
    }

    public void returnHandleToCenter() {
        setHandlePosition(0, 0);
    }

    public void reset() {
        setHandlePosition(0, 0);
    }

    private static float clamp(float value, float range) {
        // Example with range 10: value 13 gives 10, -13 gives -10, and 4.2 stays 4.2.
        float limit = Math.abs(range);
        return Math.max(-limit, Math.min(limit, value));
    }

    //------------------------------- drawing -------------------------------

    private float getHandleRadius() {
        // Single-axis pads size the handle from the cross-axis extent, and two-axis pads from the
        // smaller side.
        float size = orientation == ORIENTATION_HORIZONTAL ? getHeight() - getPaddingTop() - getPaddingBottom()
                : orientation == ORIENTATION_VERTICAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Example, 200x100 px with no padding: both axes gives min(200,100)/2*0.5 = 25; horizontal
        // gives 100/2*0.9 = 45. The floor of 1 keeps the radius positive before layout.
        return Math.max(1, size / 2f * (orientation == ORIENTATION_BOTH ? 0.5f : 0.9f));
    }

    /**
     * Pixels the handle centre may travel from the pad centre along x.
     */
    private float getTravelX() {
        // A vertical pad has no x travel, so both the drawing and the touch mapping keep x at the
        // centre.
        if (orientation == ORIENTATION_VERTICAL) {
            return 0;
        }
        // Example, 200x100 px with a 25 px handle: 100 - 25 = 75 px. The floor of 1 stops
        // followTouch from dividing by zero on a tiny view.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - getHandleRadius());
    }

    private float getTravelY() {
        if (orientation == ORIENTATION_HORIZONTAL) {
            return 0;
        }
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - getHandleRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float handleRadius = getHandleRadius();
        float travelX = getTravelX();
        float travelY = getTravelY();

        // The pad spans the travel plus one handle radius on each side, so the handle never leaves
        // the pad even at full deflection.
        padRect.set(centerX - travelX - handleRadius, centerY - travelY - handleRadius,
                centerX + travelX + handleRadius, centerY + travelY + handleRadius);
        // The corner radius equals the handle radius, so single-axis pads get fully rounded ends.
        canvas.drawRoundRect(padRect, handleRadius, handleRadius, padPaint);

        float dx = movementRangeX == 0 ? 0 : handleX / Math.abs(movementRangeX) * travelX * (xAxisInverted ? -1 : 1);
        // handleY is negated because screen y grows downwards while reported y grows upwards.
        float dy = movementRangeY == 0 ? 0 : -handleY / Math.abs(movementRangeY) * travelY * (yAxisInverted ? -1 : 1);
        canvas.drawCircle(centerX + dx, centerY + dy, handleRadius, handlePaint);
    }

    //------------------------------- touch -------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while the handle is
                    // dragged; released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (moveListener != null) {
                    // onPressed comes before the first onMove of the gesture.
                    moveListener.onPressed(this);
                }
                followTouch(event.getX(), event.getY());
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                followTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (autoReturnToCenter) {
                    handleX = 0;
                    handleY = 0;
                    invalidate();
                    // The recentre is reported before onReleased, so the listener sees 0,0 while
                    // the press is still active.
                    report(0, 0, true);
                }
                if (moveListener != null) {
                    moveListener.onReleased(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void followTouch(float touchX, float touchY) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float travelX = getTravelX();
        float travelY = getTravelY();

        // The orientation check, not the travel, zeroes the locked axis, which avoids dividing by
        // its travel of 0.
        float x = orientation == ORIENTATION_VERTICAL ? 0
                : (touchX - centerX) / travelX * Math.abs(movementRangeX) * (xAxisInverted ? -1 : 1);
        float y = orientation == ORIENTATION_HORIZONTAL ? 0
                : (centerY - touchY) / travelY * Math.abs(movementRangeY) * (yAxisInverted ? -1 : 1);
        // Dragging beyond the pad is clamped, so the handle stops at the pad edge.
        handleX = clamp(x, movementRangeX);
        handleY = clamp(y, movementRangeY);
        invalidate();
        report(Math.round(handleX), Math.round(handleY), false);
    }

    private void report(int x, int y, boolean force) {
        // A move is dropped only when both axes changed by less than moveResolution. Example with
        // resolution 2 and lastX 3: 4 is skipped, 5 is reported, and small steps add up until they
        // cross the threshold.
        if (!force && Math.abs(x - lastX) < moveResolution && Math.abs(y - lastY) < moveResolution) {
            return;
        }
        // lastX/lastY change only when a move is reported, even if no listener is set.
        lastX = x;
        lastY = y;
        if (moveListener != null) {
            moveListener.onMove(this, x, y);
        }
    }
}
