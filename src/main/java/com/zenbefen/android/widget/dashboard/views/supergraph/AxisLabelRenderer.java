/*
 * Overrides XAxisRenderer.drawLabels to decide which x-axis labels to draw and where. It converts
 * entry values to pixel x positions and formats each entry that lies in bounds. When clipping
 * avoidance is on, it moves the first and last labels inward. It then skips any label that would
 * start before the previous label's right edge.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;

import com.zenbefen.charting.components.XAxis;
import com.zenbefen.charting.formatter.IAxisValueFormatter;
import com.zenbefen.charting.renderer.XAxisRenderer;
import com.zenbefen.charting.utils.MPPointF;
import com.zenbefen.charting.utils.Transformer;
import com.zenbefen.charting.utils.Utils;
import com.zenbefen.charting.utils.ViewPortHandler;

class AxisLabelRenderer extends XAxisRenderer {

    AxisLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
                      Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        final float labelRotationAngleDegrees = xAxis.getLabelRotationAngle();
        boolean centeringEnabled = xAxis.isCenterAxisLabelsEnabled();

        // Holds x/y pairs in the layout pointValuesToPixel expects. Only the even (x) slots are
        // filled, and the y slots stay 0 and are never read. With centering on, positions come
        // from centeredEntries, but labels are still formatted from entries.
        float[] positions = new float[xAxis.entryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {
            // only fill x values
            if (centeringEnabled) {
                positions[i] = xAxis.centeredEntries[i / 2];
            } else {
                positions[i] = xAxis.entries[i / 2];
            }
        }

        // This is the index of the final x slot. For example, 3 entries give length 6 and lastX 4.
        // With no entries it is -2 and neither loop runs.
        int lastX = positions.length - 2;

        transformer.pointValuesToPixel(positions);

        IAxisValueFormatter xAxisValueFormatter = xAxis.getValueFormatter();
        float rightLimit = 0f;
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];

            if (viewPortHandler.isInBoundsX(x)) {
                String label = xAxisValueFormatter.getFormattedValue(xAxis.entries[i / 2], xAxis);
                float w = Utils.calcTextWidth(labelPaint, label);
                // When xAxis.isAvoidFirstLastClippingEnabled() is true, the last label is pulled left so it ends at viewPortHandler.contentRight(), and the
                // first is shifted right by half its width.
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    if (i == lastX) { //last
                        if ((x + w / 2f) > viewPortHandler.contentRight()) {
                            x = viewPortHandler.contentRight() - w / 2f;
                        }
                    } else if (i == 0) { //first
                        x += w / 2f;
                    }
                }

                // A label is drawn only if its x lies past the previous in-bounds label's x plus
                // width. rightLimit advances even for a skipped label. For example, a label at 100
                // with width 40 sets the limit to 140, so a label at 130 is skipped and sets the
                // limit to 130 plus its own width.
                if (x > rightLimit) {
                    drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
                }
                rightLimit = x + w;
            }
        }
    }

}
