/*
 * Stand-in for the android-wheel widget library (kankan.wheel), which no registry serves:
 * only what DMX Calculator calls, written from its callers.
 */
package kankan.wheel.widget;

/** Told each time a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
