/*
 * Holds the listener interface that reports a changed colour with its key.
 */
package com.cylevel.zenergy.utils;

/**
 * Colour picking callbacks.
 */
public class ColorPicker {

    public interface OnColorChangedListener {
        void colorChanged(String key, int color);
    }
}
