package com.zenbefen.android.model.widget;

/**
 * Color widget whose color may be drawn as a gradient.
 */
public interface GradientColorWidget extends ColorWidget {
}
