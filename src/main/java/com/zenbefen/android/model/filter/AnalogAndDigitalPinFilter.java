/*
 * Returns a new list holding every pin whose type is not VIRTUAL, in input order; the input list
 * is left unchanged.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class AnalogAndDigitalPinFilter implements PinFilter {
    @Override
    public List<Pin> filter(List<Pin> list) {
        // Sized to the input so adding never has to grow it, even when every pin passes.
        List<Pin> analogAndDigitals = new ArrayList<>(list.size());
        for (Pin pin : list) {
            if (pin.getType() != PinType.VIRTUAL) {
                analogAndDigitals.add(pin);
            }
        }
        return analogAndDigitals;
    }
}
