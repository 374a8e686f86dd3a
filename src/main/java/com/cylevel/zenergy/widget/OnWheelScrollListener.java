package com.cylevel.zenergy.widget;

/**
 * Told when a wheel starts and finishes scrolling.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
