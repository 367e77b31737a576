/*
 * Returns a new list of only the pins whose type is VIRTUAL, in input order; the caller's list
 * stays unchanged.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class VirtualPinFilter implements PinFilter {
    @Override
    public List<Pin> filter(List<Pin> list) {
        // Sized to the whole input, since every pin may pass.
        List<Pin> virtuals = new ArrayList<>(list.size());
        for (Pin pin : list) {
            if (pin.getType() == PinType.VIRTUAL) {
                virtuals.add(pin);
            }
        }
        return virtuals;
    }
}
