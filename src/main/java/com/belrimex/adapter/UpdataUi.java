/*
 * Implemented by a screen; an adapter calls it with an item position and the new paths.
 */
package com.belrimex.adapter;

import java.util.ArrayList;

/**
 * Lets a screen take back a changed photo list, keyed by the position of the item it belongs to.
 */
public interface UpdataUi {
    void upDataUi(int position, ArrayList<String> paths);
}
