/*
 * Shows each saved trip row as a numbered list item and lets the caller delete or reorder rows.
 * The list passed in is kept by reference, so remove and swap change the caller's list, and
 * getLocations returns that same list.
 */
package com.fenrobex.worldmap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class WorldMapCityAdapter extends RecyclerView.Adapter<WorldMapCityAdapter.ViewHolder> {

    private List<String[]> mLocations;
    private Context mContext;

    public WorldMapCityAdapter(Context context, List<String[]> locations) {
        mContext = context;
        mLocations = locations;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView locationNameTextView;

        public ViewHolder(View view) {
            super(view);
            locationNameTextView = view.findViewById(R.id.locationItemTextView);
        }

        public void bindLocation(String[] location, int position) {
            // Position is zero-based, so the first row reads "Path 1"; location[1] is the first
            // stop's name in the count-then-triples row layout.
            String text = "<b>Path " + (position + 1) + "</b><br>" + location[1];
            /* A row of two locations also shows the destination */
            if (location.length == 7) {
                // Length 7 is 1 + 3×2, so location[4] is the second stop's name; longer rows still
                // show only the first stop.
                text = text + " &rarr; " + location[4];
            }
            locationNameTextView.setText(Html.fromHtml(text));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindLocation(mLocations.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    public void remove(int position) {
        mLocations.remove(position);
        // The list is changed first and the view is notified after, so the view's positions match
        // the data.
        notifyItemRemoved(position);
    }

    public void swap(int firstPosition, int secondPosition) {
        Collections.swap(mLocations, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    public List<String[]> getLocations() {
        return mLocations;
    }
}
