/*
 * A vertical item picker that builds item views from an adapter into a private LinearLayout. It
 * measures, lays out and draws that layout itself, because the wheel is a plain View with no
 * children. Drag and fling distances from a GestureDetector add up in a pixel offset. Each full
 * item height of offset steps the current item through setCurrentItem, which notifies change
 * listeners and rebuilds the visible items. When the finger lifts, finishScrolling rounds to the
 * nearest item, zeroes the offset and reports the end of scrolling.
 */
package com.cylevel.zenergy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cylevel.zenergy.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items with the current item in the middle. A drag or fling scrolls
 * it and it settles on the item nearest the middle; listeners hear of scroll start and finish and
 * of every change of the current item.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * This layout is never attached as a child. Its size comes from onMeasure, its placement from
     * onLayout, and its drawing happens in onDraw.
     */
    private final LinearLayout itemsLayout;
    private final GestureDetector gestureDetector;
    private final Paint shadowPaint = new Paint();
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private boolean drawShadows = true;
    private boolean scrolling;
    /**
     * The pixels moved past the current item's centred position. Its magnitude stays below one
     * item height after each scrollBy, and finishScrolling sets it back to 0.
     */
    private float scrollingOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector sends later scroll and fling callbacks only when the down event
                // is claimed.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling moves the wheel once by a quarter of its velocity, with no animation.
                // The sign is flipped so it moves the same way as a drag. ACTION_UP then calls
                // finishScrolling, which snaps to the nearest item.
                scrollBy(-velocityY / 4);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Indexes out of range are dropped on a plain wheel and wrapped on a cyclic one. With 10
        // items, -1 becomes 9 and 12 becomes 2.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners hear the change before the visible items are rebuilt.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            rebuildItems();
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public boolean drawShadows() {
        return drawShadows;
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        if (itemsLayout.getChildCount() == 0) {
            return 0;
        }
        // Reads the first child only, so all items are assumed to be the same height. The result
        // is 0 before the first measure or without items, and scrolling then never steps.
        return itemsLayout.getChildAt(0).getMeasuredHeight();
    }

    /** Moves the wheel by a distance in pixels, stepping the current item past each item height. */
    private void scrollBy(float distance) {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        scrollingOffset += distance;
        int height = itemHeight();
        if (height > 0) {
            // The cast truncates toward zero. With an item height of 40, an offset of 95 gives 2
            // steps and leaves 15. An offset of -95 gives -2 steps and leaves -15.
            int steps = (int) (scrollingOffset / height);
            if (steps != 0) {
                scrollingOffset -= steps * height;
                setCurrentItem(currentItem + steps);
            }
        }
        invalidate();
    }

    private void finishScrolling() {
        int height = itemHeight();
        // Rounds to the nearer item. With a height of 40, a remaining offset of 25 moves one item,
        // and 15 stays where it is.
        if (height > 0 && Math.abs(scrollingOffset) > height / 2f) {
            setCurrentItem(currentItem + (scrollingOffset > 0 ? 1 : -1));
        }
        scrollingOffset = 0;
        invalidate();
        // A tap with no drag still reaches this point, but listeners hear of a finish only after
        // they heard of a start.
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            finishScrolling();
        }
        // Claims every event so the wheel keeps receiving the whole gesture.
        return true;
    }

    /** Fills the items layout with the visible items around the current one. */
    private void rebuildItems() {
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // One extra item is built above and one below the visible ones, so partly scrolled edges
        // still show an item. With 5 visible items, half is 3 and 7 items are built.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
            // Positions outside the adapter's range on a plain wheel get an empty item. This keeps
            // the current item at child index half.
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, itemsLayout)
                    : viewAdapter.getEmptyItem(null, itemsLayout);
            itemsLayout.addView(item);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height lets the layout take the full height of its stacked items. The
        // width may be at most what the parent offers.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
        // The wanted height is exactly the visible items, for example 40 × 5 = 200.
        int height = resolveSize(itemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = itemHeight();
        int half = visibleItems / 2 + 1;
        canvas.save();
        // Puts the centre of child index half at the view's centre. With an item height of 40,
        // half 3 and a view height of 200, the shift is 100 - 20 - 120 = -40. That places the
        // current item at 80 to 120. A positive offset moves the items up.
        canvas.translate(0, getHeight() / 2f - height / 2f - half * height - scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        if (drawShadows) {
            int shadow = getHeight() / 3;
            // The top third fades from alpha 200 black to transparent toward the centre. The
            // bottom third mirrors it.
            shadowPaint.setShader(new LinearGradient(0, 0, 0, shadow, Color.argb(200, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), shadow, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight() - shadow, 0, getHeight(), Color.TRANSPARENT, Color.argb(200, 0, 0, 0), Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - shadow, getWidth(), getHeight(), shadowPaint);
        }
    }
}
