/*
 * Turns RecyclerView gestures into adapter calls. ItemTouchHelper allows vertical drags and
 * horizontal swipes. It calls onMove for each step of a drag and onSwiped once a swipe completes,
 * passing the adapter positions to the adapter.
 */
package com.fenrobex.worldmap;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Edit list gestures: dragging a row up or down swaps it with its neighbour, swiping it left or
 * right removes it.
 */
public class WorldMapCityItemTouchHelper extends ItemTouchHelper.Callback {

    private final WorldMapCityAdapter mAdapter;

    public WorldMapCityItemTouchHelper(WorldMapCityAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the swap was applied, so the dragged row keeps
        // following the finger.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.remove(viewHolder.getAdapterPosition());
    }
}
