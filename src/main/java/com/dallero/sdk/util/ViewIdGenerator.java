/*
 * Returns a view id. From API 17 it uses the platform's View.generateViewId; on older versions it
 * takes a value from a shared atomic counter that starts at 1.
 */
package com.dallero.sdk.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {
        int result, newValue;
        // Before API 17 there is no View.generateViewId(), so ids are handed out locally
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // If another thread moved the counter between get and compareAndSet, the loop retries,
            // so callers get distinct values until the wrap. The returned id is the value before
            // the increment. After 0x00FFFFFF the counter wraps back to 1, which keeps ids
            // positive.
            do {
                result = nextId.get();
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1;
            } while (!nextId.compareAndSet(result, newValue));
        }else
            result = View.generateViewId();
        return result;
    }
}
