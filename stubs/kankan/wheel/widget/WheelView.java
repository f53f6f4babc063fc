/*
 * Stand-in for the android-wheel widget library (kankan.wheel), which no registry serves:
 * only what DMX Calculator calls, written from its callers.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A column of the adapter's items with the current one in the middle row. It does not wrap:
 * an index outside the items is ignored. A vertical drag turns it by one item per item height.
 */
public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        removeAllViews();
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the change at once. The library's WheelView can also wrap when cyclic and animate the
     * turn.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Fills the rows; those above the first item or below the last stay empty. */
    private void showItems() {
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - visibleItems / 2 + row;
            boolean inside = index >= 0 && index < adapter.getItemsCount();
            View cached = row < getChildCount() ? getChildAt(row) : null;
            View item = adapter.getItem(inside ? index : 0, cached, this);
            item.setVisibility(inside ? VISIBLE : INVISIBLE);
            if (cached == null) {
                addView(item);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Moves in whole items at once, without the library's fling and settling scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            int itemHeight = Math.max(1, getChildAt(0).getHeight());
            int items = (int) ((event.getY() - lastY) / itemHeight);
            if (items != 0) {
                lastY += items * itemHeight;
                setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - items)));
            }
        }
        return true;
    }
}
