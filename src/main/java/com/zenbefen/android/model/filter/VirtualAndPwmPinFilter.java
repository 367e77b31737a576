/*
 * Returns a new list of the pins that are VIRTUAL or whose isPWM() is true, in input order; the
 * input is not changed.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class VirtualAndPwmPinFilter implements PinFilter {
    @Override
    public List<Pin> filter(List<Pin> list) {
        List<Pin> virtuals = new ArrayList<>(list.size());
        for (Pin pin : list) {
            // Either test is enough, so a PWM pin of any type is kept.
            if (pin.getType() == PinType.VIRTUAL || pin.isPWM()) {
                virtuals.add(pin);
            }
        }
        return virtuals;
    }
}
