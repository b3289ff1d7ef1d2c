/*
 * Shows each category's name as one TextView row, with positions mapping straight onto the list
 * and no header row. The list is kept by reference, so its owner changes it and then notifies this
 * adapter.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.admin.DataBase.CategoryWithProducts;

import java.util.ArrayList;

// the category strip: one name per category
public class CatListRecyclerViewAdapterHorizontal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CategoryWithProducts> categoryWithProductses;

    public CatListRecyclerViewAdapterHorizontal(ArrayList<CategoryWithProducts> categoryWithProductses, Context context) {
        this.categoryWithProductses = categoryWithProductses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Padding is in raw pixels; unlike the vertical list, this adapter has a single view type.
        TextView name = new TextView(parent.getContext());
        name.setPadding(24, 16, 24, 16);
        return new RecyclerView.ViewHolder(name) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(categoryWithProductses.get(position).get_cName());
    }

    @Override
    public int getItemCount() {
        return categoryWithProductses.size();
    }
}
