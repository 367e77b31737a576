package com.zenbefen.android.widget.dashboard.adapters.split;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.util.ValueConverter;
import com.zenbefen.android.widget.dashboard.slider.SplitPinScale;

/**
 * Scales control positions to pin values for a control with several pins (one channel per pin).
 * For a position of a channel, scaleValue gives the value in the pin's own min..max (through the
 * channel's mapper), and inverseScaleValue that value mapped onto the pin's range-mapping range.
 * Positions outside the range last given to computeScaledValues give the pin minimum.
 */
public abstract class SplitPinScaleBase {

    private static final class Channel {
        SplitPinScale.ValueMapper mapper;
        Project project;
        int deviceId;
        SplitPin pin;
        int minIndex;
        int maxIndex = -1;
    }

    private final Channel[] channels;

    protected SplitPinScaleBase(int channelCount) {
        channels = new Channel[channelCount];
        for (int i = 0; i < channelCount; i++) {
            channels[i] = new Channel();
        }
    }

    protected void setMapper(int channel, SplitPinScale.ValueMapper mapper) {
        channels[channel].mapper = mapper;
    }

    protected void computeScaledValues(Project project, int channel, int deviceId, SplitPin pin, int minIndex, int maxIndex) {
        Channel c = channels[channel];
        c.project = project;
        c.deviceId = deviceId;
        c.pin = pin;
        c.minIndex = minIndex;
        c.maxIndex = maxIndex;
    }

    protected float scaleValue(int channel, int position) {
        Channel c = channels[channel];
        if (c.pin == null) {
            return 0;
        }
        if (position < c.minIndex || position > c.maxIndex) {
            return c.pin.getMin();
        }
        return c.mapper != null ? c.mapper.map(position, c.pin.getMin(), c.pin.getMax()) : position;
    }

    protected float inverseScaleValue(int channel, int position) {
        Channel c = channels[channel];
        if (c.pin == null) {
            return 0;
        }
        if (position < c.minIndex || position > c.maxIndex) {
            return c.pin.getMin();
        }
        return ValueConverter.mapFloatToRange(c.project, c.deviceId, c.pin, scaleValue(channel, position));
    }
}
