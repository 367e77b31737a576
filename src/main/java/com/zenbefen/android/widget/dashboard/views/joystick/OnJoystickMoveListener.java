package com.zenbefen.android.widget.dashboard.views.joystick;

/**
 * Receives the handle movements of a JoystickView. x and y are in the units set with
 * setMovementRangeX/Y, 0 at the centre; y grows upwards unless the axis is inverted.
 */
public interface OnJoystickMoveListener {

    void onPressed(JoystickView view);

    void onMove(JoystickView view, int x, int y);

    void onReleased(JoystickView view);
}
