/*
 * Shows a row of graph-period labels and lets the user pick one by tapping. setPeriods fills the
 * ordered period list, selects the first entry and caches each label together with a vertical
 * centring offset. onDraw and onTouchEvent both split the content width into equal cells, one per
 * period. A tap selects the period in the touched cell, notifies the listener and redraws, while
 * setSelected changes the highlight without notifying anyone. setStyle sets the colours and font
 * and recomputes the offsets of the periods already present.
 */
package com.zenbefen.android.widget.dashboard.views.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.util.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryGraphPeriodPickerView extends View {

    public interface OnGraphPeriodSelectedListener {
        void onPeriodSelected(HistoryGraphPeriodPickerView view, GraphPeriod period);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Rect textBounds = new Rect();

    /**
     * Gives the display and hit-test order; labels and baselines are keyed by the same periods,
     * and onDraw expects both maps to hold an entry for every listed period.
     */
    private final ArrayList<GraphPeriod> periods = new ArrayList<>();
    private final HashMap<GraphPeriod, String> labels = new HashMap<>();
    /**
     * Holds each label's bounds exactCenterY as an int, the distance subtracted from the view's
     * middle height to centre the text vertically.
     */
    private final HashMap<GraphPeriod, Integer> baselines = new HashMap<>();

    /**
     * Drawn in the selected colour; it is set to the first period by setPeriods, to the tapped
     * period by onTouchEvent, and to any value by setSelected.
     */
    private GraphPeriod selectedPeriod;

    private OnGraphPeriodSelectedListener periodSelectedListener;

    /**
     * Both colours stay 0 until setStyle runs.
     */
    private int selectedColor;
    private int idleColor;

    public HistoryGraphPeriodPickerView(Context context) {
        super(context);
    }

    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Labels are drawn centred on their x position, which onDraw places at the middle of each
        // cell.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;

        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {
            int padding = getPaddingTop() + getPaddingBottom();
            int fontMetricsInt = textPaint.getFontMetricsInt(null);
            height = padding + fontMetricsInt;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }

        float x = event.getX();

        int count = periods.size();
        if (count == 0) {
            return false;
        }
        // Each period gets an equal cell. Example: 300 px of content and 3 periods give cells 100
        // px wide, so a touch at x = 150 (no padding) falls into cell 1.
        int space = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / count;

        float paddingLeft = getPaddingLeft();
        // The walk checks each cell's right edge in turn; a touch beyond the last edge, for
        // example in the right padding or the remainder lost to integer division, is not consumed.
        for (int i = 0; i < count; i++) {
            paddingLeft += space;
            if (x < paddingLeft) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == 5) {
                    // The listener is called on every qualifying tap, even when the tapped period
                    // was already selected.
                    selectedPeriod = periods.get(i);

                    if (periodSelectedListener != null) {
                        periodSelectedListener.onPeriodSelected(HistoryGraphPeriodPickerView.this, selectedPeriod);
                    }

                    postInvalidate();
                }
                // Any action inside a cell is consumed, so the view keeps receiving the rest of
                // the gesture, but selection only changes on the listed actions.
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = periods.size();
        if (count == 0) {
            return;
        }
        int space = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / count;

        float paddingLeft = getPaddingLeft();
        // The first label is centred half a cell in, and each later label one cell further along.
        paddingLeft += space / 2;
        // The view's vertical middle; the cached offset subtracted on draw is negative for text
        // above the baseline, so the baseline moves down until the glyphs are centred.
        float paddingTop = getMeasuredHeight() / 2;
        for (GraphPeriod period : periods) {
            String label = labels.get(period);
            int baseline = baselines.get(period);

            textPaint.setColor(period == selectedPeriod ? selectedColor : idleColor);

            canvas.drawText(label, paddingLeft, paddingTop - baseline, textPaint);
            paddingLeft += space;
        }
    }

    /**
     * Returns current period selected listener
     *
     * @return OnGraphPeriodSelectedListener
     */
    public OnGraphPeriodSelectedListener getOnGraphPeriodSelectedListener() {
        return periodSelectedListener;
    }

    /**
     * Sets the period selected listener
     *
     * @param periodSelectedListener OnGraphPeriodSelectedListener
     */
    public void setOnGraphPeriodSelectedListener(OnGraphPeriodSelectedListener periodSelectedListener) {
        this.periodSelectedListener = periodSelectedListener;
    }

    public void setStyle(AppTheme theme) {
        Context context = getContext();

        HistoryGraphStyle historyGraphStyle = theme.widget.historyGraph;

        // Idle and pressed colours are built from the theme's graph style, each from a colour
        // value and an alpha value.
        this.idleColor = theme.parseColor(historyGraphStyle.getRangeSelectorIdleColor(), historyGraphStyle.getRangeSelectorIdleAlpha());
        this.selectedColor = theme.parseColor(historyGraphStyle.getRangeSelectorPressedColor(), historyGraphStyle.getRangeSelectorPressedAlpha());

        TextStyle textStyle = theme.getTextStyle(historyGraphStyle.getRangeSelectorTextStyle());
        textPaint.setTextSize(ThemeHelper.spToPx(textStyle.getSize(), context));
        textPaint.setTypeface(ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(theme)));

        // The new font changes label bounds, so the centring offsets of the periods already
        // present are recomputed; periods added later are measured with this paint in setLabel.
        for (GraphPeriod period : periods) {
            updateBaseline(period);
        }

        invalidate();
        // Requests a layout because the wrap-content height depends on the font metrics.
        requestLayout();
    }

    private void setLabel(GraphPeriod period, String label) {
        if (TextUtils.isEmpty(label)) {
            labels.put(period, "");
        } else {
            labels.put(period, label);
        }

        // The label's bounds are measured with the paint as it is now, so an offset cached before
        // setStyle runs is corrected only when setStyle recomputes it.
        textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

        baselines.put(period, (int) textBounds.exactCenterY());
    }

    /**
     * Replaces the whole period list. Labels and offsets of earlier periods stay in the maps but
     * are no longer drawn or hit-tested.
     */
    public void setPeriods(GraphPeriod... graphPeriods) {
        periods.clear();

        // With no periods the view only redraws, and onDraw then returns before drawing anything.
        if (graphPeriods.length == 0) {
            invalidate();
            return;
        }

        for (GraphPeriod period : graphPeriods) {
            periods.add(period);
            setLabel(period, period.label);
        }
        // The first period passed becomes the selection, without notifying the listener.
        selectedPeriod = graphPeriods[0];

        invalidate();
    }

    public GraphPeriod getSelected() {
        return selectedPeriod;
    }

    /**
     * Only redraws when the period actually changes, and does not call the listener.
     */
    public void setSelected(GraphPeriod period) {
        if (this.selectedPeriod != period) {
            this.selectedPeriod = period;
            invalidate();
        }
    }

    /**
     * Recomputes the cached offset from the stored label text with the current paint.
     */
    private void updateBaseline(GraphPeriod period) {
        String label = labels.get(period);

        textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

        baselines.put(period, (int) textBounds.exactCenterY());
    }

}
