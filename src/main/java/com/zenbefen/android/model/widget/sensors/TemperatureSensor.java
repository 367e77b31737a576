package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

/**
 * Widget showing a temperature in Celsius or Fahrenheit degrees.
 */
public class TemperatureSensor extends AbstractColorOnePinSensor {

    /**
     * A flag indicating if the Widget will display Celsius or Fahrenheit degrees.
     */
    private boolean isCelsius;

    /**
     * New sensors show Celsius until changed.
     */
    public TemperatureSensor() {
        super(WidgetType.TEMPERATURE);

        setWidth(2);
        setHeight(1);

        isCelsius = true;
    }

    /**
     * Method to make copy of object
     *
     * @param src - object to copy data from
     */
    @Override
    public void copy(Widget src) {
        super.copy(src);

        // The unit flag is copied only from another TemperatureSensor. Other source types leave it
        // unchanged.
        if (src instanceof TemperatureSensor) {
            this.isCelsius = ((TemperatureSensor) src).isCelsius;
        }
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
    }
}
