package com.cylevel.zenergy.utils;

import android.text.SpannableString;

/**
 * The styled text that a BootstrapTextView shows.
 */
public class BootstrapText extends SpannableString {

    public BootstrapText(CharSequence source) {
        super(source);
    }
}
