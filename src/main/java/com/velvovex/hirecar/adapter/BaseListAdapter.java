package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps the rows in mArrayList and leaves getView to the subclass.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> mArrayList = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends the items after the rows already there and redraws. A null list changes nothing.
     */
    public void addItems(List<T> items) {
        if (items == null) {
            return;
        }
        mArrayList.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        mArrayList.clear();
        // The list must hear of the change, or its next layout fails on the changed count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    /**
     * Null for a position outside the list, such as -1 for "none selected".
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mArrayList.size()) {
            return null;
        }
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
