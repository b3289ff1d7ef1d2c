/*
 * Pairs a category with its products; the id and name getters pass through to the Categories
 * object. A null category makes those getters throw NullPointerException.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class CategoryWithProducts {

    private Categories category;
    private ArrayList<ProductDetail> cListProd;

    public CategoryWithProducts(Categories category, ArrayList<ProductDetail> cListProd) {
        this.category = category;
        this.cListProd = cListProd;
    }

    public String get_cId() {
        return category.getCid();
    }

    public String get_cName() {
        return category.getname();
    }

    public ArrayList<ProductDetail> get_cListProd() {
        return cListProd;
    }

    /**
     * Replaces the whole list; the adapters read it at bind time, so the new list shows from the
     * next bind.
     */
    public void set_cListProd(ArrayList<ProductDetail> cListProd) {
        this.cListProd = cListProd;
    }
}
