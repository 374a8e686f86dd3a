/*
 * Restyles its RadioButton children once, right after inflation. Each one loses its radio circle
 * and gets a two-state background: white fill when checked, clear otherwise, always with a white 2
 * px outline. Corners are rounded only on the outer edges of the first and last children. Text is
 * black when checked and white otherwise. Children added after inflation keep their own look.
 */
package com.cylevel.zenergy.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as joined segments: the ends are rounded and the checked segment is filled.
 */
public class SegmentedGroup extends RadioGroup {
    private static final int TINT = Color.WHITE;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Converts 8 dp to pixels: at density 2.0 the radius is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            // Position is taken by child index, so if the first or last child is not a
            // RadioButton, its neighbouring button keeps square corners.
            float left = i == 0 ? radius : 0;
            float right = i == count - 1 ? radius : 0;
            // GradientDrawable reads x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners in that order. A lone child gets all four corners rounded.
            float[] radii = {left, left, right, right, right, right, left, left};
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, segment(radii, TINT));
            // The empty state set must come last, because StateListDrawable uses the first
            // matching entry and an empty set matches every state.
            background.addState(new int[]{}, segment(radii, Color.TRANSPARENT));
            RadioButton button = (RadioButton) child;
            // Null removes the radio circle, so only the segment background shows.
            button.setButtonDrawable(null);
            button.setBackground(background);
            button.setTextColor(new android.content.res.ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.BLACK, TINT}));
        }
    }

    private GradientDrawable segment(float[] radii, int fill) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fill);
        drawable.setStroke(2, TINT);
        return drawable;
    }
}
