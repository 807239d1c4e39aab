package com.zenravio.exclmail;

import android.os.SystemClock;
import android.view.View;

/**
 * An OnClickListener that drops a tap coming within a short interval of the last one it passed on.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    public abstract void onClicked(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < INTERVAL_MS) return;
        lastClick = now;
        onClicked(view);
    }
}
