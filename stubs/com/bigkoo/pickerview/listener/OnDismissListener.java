// Stand-in for the bigkoo picker view 3.x: told when a picker dialog closes (o is the picker).
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
