package com.eldevo.facilities.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second tap arriving within MIN_CLICK_INTERVAL of the one before,
 * so a double tap opens a screen or sends a request only once. Subclasses handle the click in
 * onSingleClick.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;
        lastClickTime = currentClickTime;
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }
        onSingleClick(v);
    }
}
