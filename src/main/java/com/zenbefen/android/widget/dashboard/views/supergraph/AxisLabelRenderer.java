package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;

import com.zenbefen.charting.k.q;

class AxisLabelRenderer extends q {

    AxisLabelRenderer(com.zenbefen.charting.l.i viewPortHandler, com.zenbefen.charting.d.h xAxis,
                      com.zenbefen.charting.l.f trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void a(Canvas c, float pos, com.zenbefen.charting.l.d anchor) {
        final float labelRotationAngleDegrees = g_3.A();
        boolean centeringEnabled = g_3.c();

        // Interleaved x/y pairs. Only the x slots are filled before transforming.
        float[] positions = new float[g_3.d * 2];

        for (int i = 0; i < positions.length; i += 2) {
            // only fill x values
            if (centeringEnabled) {
                positions[i] = g_3.c[i / 2];
            } else {
                positions[i] = g_3.b[i / 2];
            }
        }

        int lastX = positions.length - 2;

        b.a(positions);

        com.zenbefen.charting.f.d xAxisValueFormatter = g_3.p();
        float rightLimit = 0f;
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];

            if (o.e(x)) {
                String label = xAxisValueFormatter.a(g_3.b[i / 2], g_3);
                float w = com.zenbefen.charting.l.h.a(d_3, label);
                // When g_3.B() is true, the last label is pulled left so it ends at o.h(), and the
                // first is shifted right by half its width.
                if (g_3.B()) {
                    if (i == lastX) { //last
                        if ((x + w / 2f) > o.h()) {
                            x = o.h() - w / 2f;
                        }
                    } else if (i == 0) { //first
                        x += w / 2f;
                    }
                }

                // Labels starting at or before rightLimit are skipped to avoid overlap. rightLimit
                // advances after every visible label, drawn or not.
                if (x > rightLimit) {
                    a(c, label, x, pos, anchor, labelRotationAngleDegrees);
                }
                rightLimit = x + w;
            }
        }
    }

}
