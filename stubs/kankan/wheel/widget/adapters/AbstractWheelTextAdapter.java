/*
 * Stand-in for the android-wheel widget library (kankan.wheel), which no registry serves:
 * only what DMX Calculator calls, written from its callers.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Makes a wheel's item views from an item layout and the text of each item. */
public abstract class AbstractWheelTextAdapter {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view of item index: cachedView, or else a new one from the item layout, with its text set. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // There is no range check here. The library's adapter returns null for an index outside
        // the items.
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        View text = itemTextResource == 0 ? view : view.findViewById(itemTextResource);
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return view;
    }
}
