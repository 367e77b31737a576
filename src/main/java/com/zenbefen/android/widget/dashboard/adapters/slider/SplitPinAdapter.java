/*
 * Renames the per-channel calls of SplitPinScaleBase, one channel per pin, without adding logic:
 * setChannelMapper sets the mapper, computeChannel stores the pin and valid position range, and
 * the normalize and denormalize calls give the scaled or range-mapped value. Until computeChannel
 * runs for a channel, both return 0.
 */
package com.zenbefen.android.widget.dashboard.adapters.slider;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.widget.dashboard.adapters.split.SplitPinScaleBase;
import com.zenbefen.android.widget.dashboard.slider.SplitPinScale;

/**
 * Channel-named form of SplitPinScaleBase: normalizeChannel gives the pin value for a control
 * position, denormalizeChannel that value on the pin's range-mapping range.
 */
public abstract class SplitPinAdapter extends SplitPinScaleBase {

    protected SplitPinAdapter(int channelCount) {
        super(channelCount);
    }

    protected void setChannelMapper(int channel, SplitPinScale.ValueMapper mapper) {
        setMapper(channel, mapper);
    }

    protected void computeChannel(Project project, int channel, int deviceId, SplitPin pin, int minIndex, int maxIndex) {
        computeScaledValues(project, channel, deviceId, pin, minIndex, maxIndex);
    }

    /**
     * A position outside minIndex..maxIndex gives the pin minimum rather than a clamped value.
     */
    protected float normalizeChannel(int channel, int position) {
        return scaleValue(channel, position);
    }

    protected float denormalizeChannel(int channel, int position) {
        return inverseScaleValue(channel, position);
    }
}
