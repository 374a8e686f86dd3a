package com.cylevel.zenergy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose items come from an adapter, one of them selected. Selections made in code or by
 * the user are told to the listener set at the moment of the selection.
 */
public abstract class iHomeGalleryAdapterView<T extends Adapter> extends ViewGroup {
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    int selectedPosition = -1;

    public iHomeGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(iHomeGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(iHomeGalleryAdapterView<?> parent);
    }

    public interface OnItemClickListener {
        void onItemClick(iHomeGalleryAdapterView<?> parent, View view, int position, long id);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Selects the item. As an AdapterView does, the selection listener set now is told on a later
     * pass of the UI thread, once the view is attached, so a screen may select items while it
     * builds its views.
     */
    public void setSelection(final int position) {
        final T adapter = getAdapter();
        final OnItemSelectedListener listener = onItemSelectedListener;
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            selectedPosition = -1;
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNothingSelected(iHomeGalleryAdapterView.this);
                    }
                });
            }
            return;
        }
        selectedPosition = position;
        onSelectionChanged();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onItemSelected(iHomeGalleryAdapterView.this, getChildAt(position), position, adapter.getItemId(position));
                }
            });
        }
    }

    void performItemClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, getChildAt(position), position, getAdapter().getItemId(position));
        }
    }

    abstract void onSelectionChanged();
}
