package com.zenbefen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.ThemeHelper;

/**
 * Frame layout with rounded corners for content that cannot be clipped itself (a map, a video
 * surface): after the children are drawn, the area outside the rounded rectangle is painted over in
 * the parent's background color. Subclasses add their content in init().
 */
public class BaseFrameLayout extends FrameLayout {

    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path cornerPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;

    public BaseFrameLayout(Context context) {
        super(context);
        init();
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(Color.TRANSPARENT);
        cornerRadius = (int) ThemeHelper.dpToPx(ThemeManager.getInstance().getCurrentTheme().widget.getCornerRadius(), getContext());
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateCornerPath(getWidth(), getHeight());
        invalidate();
    }

    public void setParentBackgroundColor(int color) {
        cornerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCornerPath(w, h);
    }

    private void updateCornerPath(int width, int height) {
        cornerPath.reset();
        if (cornerRadius <= 0 || width <= 0 || height <= 0) {
            return;
        }
        bounds.set(0, 0, width, height);
        // Even-odd fill of the full rectangle plus the rounded one leaves only the four corners.
        cornerPath.setFillType(Path.FillType.EVEN_ODD);
        cornerPath.addRect(bounds, Path.Direction.CW);
        cornerPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!cornerPath.isEmpty()) {
            canvas.drawPath(cornerPath, cornerPaint);
        }
    }
}
