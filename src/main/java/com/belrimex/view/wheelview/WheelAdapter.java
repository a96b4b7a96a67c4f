/*
 * The item count and by-index lookup that a WheelView reads.
 */
package com.belrimex.view.wheelview;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
