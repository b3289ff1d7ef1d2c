/*
 * Holds a product's title, price and discounted price as text, copied by Parser from the JSON
 * fields t, p and dp; the discounted price is empty when dp is absent.
 */
package com.quateno.admin.DataBase;

public class ProductDetail {

    private String title;
    private String price;
    private String discountedPrice;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }
}
