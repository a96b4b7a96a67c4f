/*
 * Serves a WheelView's items straight from a list, by index.
 */
package com.belrimex.view.wheelview;

import java.util.List;

/**
 * WheelAdapter over a list; each item is shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        // The list is held, not copied, so later changes to it appear when the wheel next measures
        // or draws.
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
