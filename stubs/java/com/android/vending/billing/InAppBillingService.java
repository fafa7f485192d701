package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing service, which is not on this machine. It answers
 * unpaid: it offers no product and owns no purchase, so every purchase ends unavailable. Only a
 * test's own call to {@link #offer} or {@link #own} sets it otherwise.
 */
public class InAppBillingService {
    private static final Map<String, String[]> offered = new HashMap<>();
    private static final Map<String, String> owned = new HashMap<>();

    /** For tests: the store offers this product. */
    public static synchronized void offer(String sku, String title, String price) {
        offered.put(sku, new String[]{title, price});
    }

    /** For tests: the user owns this product. */
    public static synchronized void own(String sku, String developerPayload) {
        owned.put(sku, developerPayload);
    }

    /** Title and price of an offered product, or null. */
    public static synchronized String[] getSkuDetails(String sku) {
        return offered.get(sku);
    }

    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(owned.keySet());
    }

    public static synchronized String getDeveloperPayload(String sku) {
        return owned.get(sku);
    }

    /** Response code of a purchase: 7 (already owned) or 4 (item unavailable); never paid here. */
    public static synchronized int purchase(String sku, String developerPayload) {
        return owned.containsKey(sku) ? 7 : 4;
    }
}
