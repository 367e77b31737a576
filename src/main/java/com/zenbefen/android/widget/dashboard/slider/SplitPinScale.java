/*
 * Builds a lookup from each slider index in a range to a normalized value and to a value converted
 * for the pin, and returns them by position. Call setMapper before computeValues if a mapper is
 * wanted. computeValues clears both tables first, so only the latest range is held.
 */
package com.zenbefen.android.widget.dashboard.slider;

import android.util.SparseArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.util.ValueConverter;

public final class SplitPinScale {

    private final SparseArray<Float> normalizedValues = new SparseArray<>();
    private final SparseArray<Float> values = new SparseArray<>();
    private float minValue;

    public interface ValueMapper {
        float map(int index, float minValue, float maxValue);
    }

    private ValueMapper mapper;

    void setMapper(ValueMapper mapper) {
        this.mapper = mapper;
    }

    protected void computeValues(Project project, int deviceId, SplitPin pin, int minIndex, int maxIndex) {
        normalizedValues.clear();
        values.clear();
        minValue = pin.getMin();
        float maxValue = pin.getMax();

        float normValue;
        // The range is inclusive. Example: minIndex 0 and maxIndex 2 with no mapper store
        // normalized 0, 1 and 2. A minIndex above maxIndex leaves both tables empty.
        for (int index = minIndex; index <= maxIndex; index++) {
            if (mapper != null) {
                normValue = mapper.map(index, minValue, maxValue);
            } else {
                normValue = index;
            }

            normalizedValues.put(index, normValue);

            float value = ValueConverter.mapFloatToRange(project, deviceId, pin, normValue);
            values.put(index, value);
        }
    }

    protected float getNormalized(int position) {
        // A position that was never computed falls back to the pin minimum, not to zero.
        return normalizedValues.get(position, minValue);
    }

    float getValue(int position) {
        return values.get(position, minValue);
    }
}
