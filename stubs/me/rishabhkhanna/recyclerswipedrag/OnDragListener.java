/*
 * Replacement for the RecyclerviewSwipeDrag library's listener, which no package registry serves;
 * written from this app's callers.
 */
package me.rishabhkhanna.recyclerswipedrag;

public interface OnDragListener {
    void onDragItemListener(int fromPosition, int toPosition);
}
