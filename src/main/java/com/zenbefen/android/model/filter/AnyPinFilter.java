/*
 * Returns the given list itself, not a copy, so edits reach the caller.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.util.List;

public final class AnyPinFilter implements PinFilter {
    @Override
    public List<Pin> filter(List<Pin> list) {
        return list;
    }
}
