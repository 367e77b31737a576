package com.zenbefen.android.widget.dashboard.views.lcd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * A 16 x 2 character display: a backlight of the widget's colour with monospaced text cells.
 * print writes text from a cell onwards and wraps at the end of a line; clear blanks all cells.
 */
public class LCDView extends View {

    public static final int COLUMNS = 16;
    public static final int ROWS = 2;

    private final char[][] cells = new char[ROWS][COLUMNS];
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GREEN;

    public LCDView(Context context) {
        super(context);
        init();
    }

    public LCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LCDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        for (char[] row : cells) {
            Arrays.fill(row, ' ');
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Backlight colour.
     */
    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    public void clear() {
        for (char[] row : cells) {
            Arrays.fill(row, ' ');
        }
        invalidate();
    }

    /**
     * Writes text starting at column x of row y; text past the end of a row goes on at the start
     * of the next row, and text past the last cell is dropped.
     */
    public void print(int x, int y, String text) {
        if (text == null) {
            return;
        }
        int index = Math.max(0, y) * COLUMNS + Math.max(0, x);
        for (int i = 0; i < text.length() && index < ROWS * COLUMNS; i++, index++) {
            char c = text.charAt(i);
            cells[index / COLUMNS][index % COLUMNS] = c < ' ' ? ' ' : c;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        canvas.drawRect(left, top, left + width, top + height, backgroundPaint);

        float cellWidth = width / COLUMNS;
        float cellHeight = height / ROWS;
        textPaint.setTextSize(Math.min(cellHeight * 0.8f, cellWidth * 1.6f));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineOffset = (cellHeight - metrics.bottom - metrics.top) / 2f;
        char[] one = new char[1];
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                one[0] = cells[row][column];
                canvas.drawText(one, 0, 1, left + cellWidth * column + cellWidth / 2f,
                        top + cellHeight * row + baselineOffset, textPaint);
            }
        }
    }
}
