package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.util.List;

/**
 * Picks the pins of a board a widget type may be bound to.
 */
public interface PinFilter {

    List<Pin> filter(List<Pin> list);
}
