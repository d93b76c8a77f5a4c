/*
 * Replacement for the RecyclerviewSwipeDrag library's helper, which no package registry serves;
 * written from this app's callers. An ItemTouchHelper callback over a list and the adapter that
 * shows it: a drag moves the item in the list, a swipe removes it.
 */
package me.rishabhkhanna.recyclerswipedrag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerHelper<T> extends ItemTouchHelper.Callback {
    private ArrayList<T> list;
    private RecyclerView.Adapter adapter;
    private boolean dragEnabled;
    private boolean swipeEnabled;
    private OnDragListener onDragListener;

    public RecyclerHelper(ArrayList<T> list, RecyclerView.Adapter adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    public void setRecyclerItemDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setRecyclerItemSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Collections.swap(list, from, to);
        adapter.notifyItemMoved(from, to);
        if (onDragListener != null) {
            onDragListener.onDragItemListener(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        list.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
