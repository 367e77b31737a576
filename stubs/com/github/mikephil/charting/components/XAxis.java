// Stand-in for the chart library (v2 API): only what the project calls, with plain working bodies.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** The x axis: one label per x index, every mAxisLabelModulus-th label drawn. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;
    private float mLabelRotationAngle = 0f;
    private List<String> mValues = new ArrayList<>();
    public int mAxisLabelModulus = 1;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Free space between labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public List<String> getValues() {
        return mValues;
    }
}
