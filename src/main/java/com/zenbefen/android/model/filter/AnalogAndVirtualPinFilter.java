/*
 * Returns a new list holding every pin whose type is not DIGITAL, in input order; the input list
 * is left unchanged.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class AnalogAndVirtualPinFilter implements PinFilter {
    @Override
    public List<Pin> filter(List<Pin> list) {
        List<Pin> analogAndVirtuals = new ArrayList<>(list.size());
        for (Pin pin : list) {
            // Only DIGITAL is excluded, so a pin whose type is null also passes.
            if (pin.getType() != PinType.DIGITAL) {
                analogAndVirtuals.add(pin);
            }
        }
        return analogAndVirtuals;
    }
}
