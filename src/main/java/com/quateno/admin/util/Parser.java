/*
 * Turns JSON response bodies into the DataBase model. add_category reads a page of categories,
 * each with its products embedded under prs, and stores the next page's query in the static
 * AllCategories.url_next_f_cat. add_product_search reads a plain product list. Both consume the
 * response entity's stream. On malformed JSON, both log instead of throwing: add_category returns
 * what it parsed so far, and add_product_search returns an empty list. Only an IOException from
 * reading the stream reaches the caller.
 */
package com.quateno.admin.util;

import android.content.Context;

import com.quateno.admin.AllCategories;
import com.quateno.admin.Utils;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.ProductDetail;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class Parser {

    /**
     * Capitalises the first character and each character after whitespace and leaves the rest as
     * it is: "hello wORLD" becomes "Hello WORLD", and "" stays "".
     */
    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    // a page of categories; sets the query of the next page, or "null" on the last one
    public static ArrayList<CategoryWithProducts> add_category(HttpResponse response, Context context) throws IOException {
        ArrayList<CategoryWithProducts> categories = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            JSONObject meta = root.getJSONObject("meta");
            // Keeps the part from the '?' on: a next of "/a/b/?limit=20&offset=20" becomes
            // "?limit=20&offset=20". A next without a '?' makes substring(-1) throw. Because this
            // is set before the objects are read, a later JSON error still advances the page.
            AllCategories.url_next_f_cat = meta.isNull("next") ? "null"
                    : meta.getString("next").substring(meta.getString("next").indexOf("?"));
            JSONArray objects = root.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                Categories category = new Categories();
                category.setCid(object.getString("id"));
                category.setname(object.getString("t"));
                // A missing id, t or prs throws JSONException, which ends the loop and keeps the
                // categories parsed before it.
                categories.add(new CategoryWithProducts(category, products(object.getJSONArray("prs"))));
            }
        } catch (JSONException e) {
            Utils.log("Parser", "add_category: " + e);
        }
        return categories;
    }

    public static ArrayList<ProductDetail> add_product_search(HttpResponse response, Context context, String query) throws IOException {
        try {
            JSONObject root = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            // Only objects is read; meta is ignored, so no paging state is set here.
            return products(root.getJSONArray("objects"));
        } catch (JSONException e) {
            Utils.log("Parser", "add_product_search: " + e);
            return new ArrayList<>();
        }
    }

    private static ArrayList<ProductDetail> products(JSONArray objects) throws JSONException {
        ArrayList<ProductDetail> products = new ArrayList<>();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            ProductDetail product = new ProductDetail();
            product.setTitle(object.getString("t"));
            product.setPrice(object.getString("p"));
            // optString gives an empty string when dp is missing, whereas t and p are required and
            // throw.
            product.setDiscountedPrice(object.optString("dp"));
            products.add(product);
        }
        return products;
    }
}
