/*
 * Horizontal scroll view that passes every scroll position change to one optional listener after
 * the superclass has handled it. It also holds a colour string that callers set and read; nothing
 * in this class derives that colour from the scroll position.
 */
package com.cylevel.zenergy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A colour strip that scrolls sideways; it keeps the colour last picked from it and tells its
 * listener of every scroll.
 */
public class iHomeColorScroller extends HorizontalScrollView {
    private String color;
    private OnScrollChangedListener onScrollChangedListener;

    public iHomeColorScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, a scroll is handled only by the superclass.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
