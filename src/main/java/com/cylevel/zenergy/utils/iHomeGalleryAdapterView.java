package com.cylevel.zenergy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose items come from an adapter, one of them selected. Selections made in code or by
 * the user are told to the listener set at that moment.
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

    /** Selects the item and tells the selection listener. */
    public void setSelection(int position) {
        T adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            selectedPosition = -1;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onNothingSelected(this);
            }
            return;
        }
        selectedPosition = position;
        onSelectionChanged();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, getChildAt(position), position, adapter.getItemId(position));
        }
    }

    void performItemClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, getChildAt(position), position, getAdapter().getItemId(position));
        }
    }

    abstract void onSelectionChanged();
}
