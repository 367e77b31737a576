// Stand-in for the kankan wheel library's OnWheelChangedListener (the library is not served).
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
