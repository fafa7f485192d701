/*
 * An immutable pair of a product sku and the developer payload sent with its purchase; toString
 * shows only the sku.
 */
package com.garmevex.roby.tools.iabhelpers;

/**
 * A purchase the store confirmed.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase:" + mSku;
    }
}
