/*
 * A RecyclerView adapter with two kinds of row. Position 0 is a SliderLayout filled once from the
 * banner map, in the map's insertion order. Every later position is a TextView that lists one
 * category and its products. Positions are shifted by one against the category list, so
 * getItemCount adds one and onBindViewHolder reads index position - 1. Both collections are held
 * by reference, so whoever changes them must notify the adapter.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.quateno.admin.DataBase.BannerObject;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// the vertical list: the banner slider first, then each category with its products
public class CatListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference: list index i is shown at adapter position i + 1.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductses;
    /**
     * A key's text before its last 'n' becomes a slide's description, so every key must contain an
     * 'n' or substring throws.
     */
    private LinkedHashMap<String, BannerObject> bannerObjects;

    public CatListRecyclerViewAdapter(ArrayList<CategoryWithProducts> categoryWithProductses,
                                      LinkedHashMap<String, BannerObject> bannerObjects, Context context) {
        this.categoryWithProductses = categoryWithProductses;
        this.bannerObjects = bannerObjects;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: the banner slider, 1: a category
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The slides are added here, when the holder is created, and never at bind time, so
        // banners added to the map later do not reach a slider that already exists.
        if (viewType == 0) {
            SliderLayout slider = new SliderLayout(context);
            // The height is 180 dp converted to pixels: at density 2.0 that is 360 px.
            slider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (180 * context.getResources().getDisplayMetrics().density)));
            for (Map.Entry<String, BannerObject> banner : bannerObjects.entrySet()) {
                // the key ends in "n" and the slot number, which only keep keys distinct
                TextSliderView textSliderView = new TextSliderView(context);
                // For a key "Sale\nHalfn2", lastIndexOf finds the final 'n' and the description is
                // "Sale\nHalf".
                textSliderView.description(banner.getKey().substring(0, banner.getKey().lastIndexOf("n")))
                        .image(banner.getValue().getImage());
                slider.addSlider(textSliderView);
            }
            return new RecyclerView.ViewHolder(slider) {
            };
        }
        // Every other view type gets a plain TextView; setPadding takes raw pixels, not dp.
        TextView category = new TextView(context);
        category.setPadding(24, 16, 24, 16);
        return new RecyclerView.ViewHolder(category) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The slider needs no binding, because its slides were added at creation.
        if (position == 0) {
            return;
        }
        // Position 1 maps to the first category.
        CategoryWithProducts categoryWithProducts = categoryWithProductses.get(position - 1);
        StringBuilder text = new StringBuilder(categoryWithProducts.get_cName());
        for (ProductDetail product : categoryWithProducts.get_cListProd()) {
            // Each product adds an indented line such as "    Runner Sneaker  59.00 / 49.00", with
            // the price first and the discounted price second; a category with no products shows
            // only its name.
            text.append("\n    ").append(product.getTitle()).append("  ").append(product.getPrice())
                    .append(" / ").append(product.getDiscountedPrice());
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the slider row, so an empty category list still shows the banners.
        return categoryWithProductses.size() + 1;
    }
}
