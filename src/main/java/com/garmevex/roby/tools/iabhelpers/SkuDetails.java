/*
 * Holds a product's sku, title and price as strings, as IabHelper fills them from the billing
 * service's details answer; toString joins all three with spaces.
 */
package com.garmevex.roby.tools.iabhelpers;

/**
 * A product as the store describes it.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mTitle + " " + mPrice;
    }
}
