package com.mirelor.schoolrider.myui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.util.Log;

/**
 * LinearLayoutManager for the order lists. Some lists clear their data while a request is in
 * flight without notifying the adapter, so a layout pass in that window can throw
 * "Inconsistency detected"; that pass is skipped instead of crashing. The next notify lays the
 * list out again.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Lays out the children, swallowing the inconsistency that an unnotified clear causes.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("layout skipped: " + e.getMessage());
        }
    }
}
