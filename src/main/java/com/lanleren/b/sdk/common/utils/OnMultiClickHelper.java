package com.lanleren.b.sdk.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击: 距上次有效点击不足 MIN_CLICK_DELAY_TIME 的点击被忽略
 */
public class OnMultiClickHelper implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    private final OnMultiClickListener listener;
    private long lastClickTime = -1;

    public OnMultiClickHelper(OnMultiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onMultiClick(v);
        }
    }

    public interface OnMultiClickListener {
        void onMultiClick(View v);
    }
}
