/*
 * Places every adapter view in one row, each step apart (the first child's measured width plus
 * spacing), then shifts the row by offset so the selected item is centred. When no drag is under
 * way, onLayout derives offset from the selection. A drag adds to offset from onScroll, and on
 * release settle rounds it to an index and calls setSelection. That calls onSelectionChanged,
 * which clears dragging and re-lays out, so the row snaps to the new item. flung marks a gesture
 * whose fling or tap has already chosen an item, so the release handler does not settle a second
 * time.
 */
package com.cylevel.zenergy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * A horizontal gallery of adapter views with the selected item centred. A drag moves the items,
 * and on release or fling the gallery settles on the item nearest the centre and selects it; a tap
 * clicks and selects the item under it.
 */
public class iHomeGallery extends iHomeGalleryAdapterView<Adapter> {
    private Adapter adapter;
    private int spacing;
    private float unselectedAlpha = 1f;
    /**
     * Pixels the row is shifted left. Item i's centre sits at centre + i * step - offset, so
     * offset = i * step centres item i.
     */
    private float offset;
    private boolean flung;
    private boolean dragging;
    private final GestureDetector gestureDetector;

    public iHomeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps GestureDetector delivering scroll, fling and tap
                // events for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    // The first scroll of a drag seeds offset from the current selection, treating
                    // no selection (-1) as item 0.
                    offset = Math.max(getSelectedItemPosition(), 0) * itemStep();
                    dragging = true;
                }
                // distanceX is the previous x minus the current x, so a finger moving left raises
                // offset and moves the items left.
                offset += distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = true;
                // Projects a quarter of the velocity ahead: from offset 300 with velocityX 800,
                // the target is 300 - 200 = 100, which is item 1 when step is 100.
                settle(offset - velocityX / 4);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only x is tested, since every child is laid out from the top. flung is set
                    // so that the release does not settle again after the tap has chosen the item.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        setSelection(i);
                        performItemClick(i);
                        flung = true;
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        onSelectionChanged();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        // Every item view is built up front and none are recycled; a null adapter throws
        // NullPointerException at getCount.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, i, generateDefaultLayoutParams(), true);
        }
        // Set directly rather than through setSelection, so the selection listener is not told
        // about this initial item 0.
        selectedPosition = adapter.getCount() > 0 ? 0 : -1;
        onSelectionChanged();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int itemStep() {
        // One width is used for every item, so items of other widths are still placed step apart;
        // a 120 px child with spacing 20 gives 140.
        return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredWidth() + spacing;
    }

    @Override
    void onSelectionChanged() {
        // Clearing dragging lets the next layout recompute offset from the new selection, which
        // snaps the row into place.
        dragging = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == selectedPosition ? 1f : unselectedAlpha);
        }
        requestLayout();
    }

    /** Selects the item nearest to the given strip offset. */
    private void settle(float target) {
        int step = itemStep();
        if (step <= 0 || getChildCount() == 0) {
            return;
        }
        // With target 330 and step 140 this rounds 2.36 to 2, and the result is clamped to the
        // valid indexes.
        int position = Math.round(target / step);
        setSelection(Math.max(0, Math.min(getChildCount() - 1, position)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // A release or cancel that no fling or tap has resolved settles on the item nearest the
        // current offset.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !flung) {
            settle(offset);
        }
        // ACTION_UP is claimed even when the detector did not handle it.
        return handled || event.getAction() == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured unconstrained so they take their natural size, and the view's
            // height is that of the tallest child.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }
        // The width comes from the minimum width and the parent's spec, not from the children.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(childHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int step = itemStep();
        int centre = (r - l) / 2;
        if (!dragging) {
            offset = Math.max(selectedPosition, 0) * step;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For a 400 px wide view (centre 200), 120 px children, step 140 and selection 1
            // (offset 140), item 1's left edge is 200 - 60 + 140 - 140 = 140 and item 0's is 0.
            int left = (int) (centre - child.getMeasuredWidth() / 2f + i * step - offset);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
