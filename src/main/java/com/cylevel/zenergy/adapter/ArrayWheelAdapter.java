/*
 * Adapts a fixed array to the WheelViewAdapter calls: the item count is the array length, and each
 * item is a centred white TextView showing the element's text. A passed view is reused whenever it
 * is a TextView. Empty slots get the same styling with blank text, and observers are kept in a
 * list.
 */
package com.cylevel.zenergy.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is shown as its text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
        // String.valueOf shows a null element as "null"; an index outside 0 to length minus 1
        // throws ArrayIndexOutOfBoundsException.
        view.setText(String.valueOf(items[index]));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
        view.setText("");
        return view;
    }

    private TextView newItemView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        // setTextSize(float) is in scaled pixels, while the padding below is in raw pixels, so the
        // padding does not scale with density.
        view.setTextSize(20);
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The same observer can be added twice, and each unregister call removes one occurrence.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
